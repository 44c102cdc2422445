package quavebex.sk.tvklan.module.limit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import quavebex.sk.tvklan.R
import quavebex.sk.tvklan.TvActivity
import quavebex.sk.tvklan.logic.Constants
import quavebex.sk.tvklan.networking.Networking
import kotlin.jvm.JvmStatic

private const val ARG_MODE = "mode"

class LimitFragment : Fragment() {
    private var mode: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, which equals MODE_GET_SETTINGS; with no
            // arguments at all, mode stays null.
            mode = it.getInt(ARG_MODE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_limit, container, false)
        rootView.findViewById<Button>(R.id.closeButton).setOnClickListener {
            // Only settings mode clears the stored login and requests settings again; every mode
            // then removes this fragment.
            if (mode != null && mode == MODE_GET_SETTINGS) {
                // Forget the stored login and request the settings again
                context
                    ?.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putBoolean(Constants.PREF_HAS_LOGIN, false)
                    ?.putString(Constants.PREF_LOGIN, null)
                    ?.putString(Constants.PREF_PASSWORD, null)
                    ?.apply()
                (activity as TvActivity).clearRequestHandler()
                (activity as TvActivity).channelsProgressBar.visibility = View.VISIBLE
                Networking.getSetting((activity as TvActivity), true)
            }
            (activity as TvActivity).supportFragmentManager
                .beginTransaction()
                .remove(this)
                .commit()
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The close button gets focus at once, so it can be pressed without moving to it first
        // (once the view is in the window: a detached view takes no focus where touch mode is the default).
        view.findViewById<Button>(R.id.closeButton).requestFocus()
    }

    companion object {
        const val MODE_GET_SETTINGS = 0
        const val MODE_LOGIN = 1

        @JvmStatic
        fun newInstance(mode: Int) =
            LimitFragment().apply {
                // The mode is kept in the arguments bundle so onCreate can read it back, even when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putInt(ARG_MODE, mode)
                }
            }
    }
}
