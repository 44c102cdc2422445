/*
 * Wraps a mutable list of Channel objects and adds lookups by content id, each a linear scan that
 * returns the first match.
 */
package quavebex.sk.tvklan.data;

import quavebex.sk.tvklan.logic.Channel;

import java.util.ArrayList;

public class ChannelList {
    public ArrayList<Channel> channelList;
    public int channel;

    public ChannelList() {
        clearChannelList();
    }

    public boolean hasChannels() {
        return channelList.size() > 0;
    }

    /**
     * Replaces the list rather than clearing it, so code still holding the old list keeps that
     * list's elements.
     */
    public void clearChannelList() {
        channelList = new ArrayList<>();
    }

    public int count() {
        return channelList.size();
    }

    /**
     * Returns null when nothing matches. A null contentId throws NullPointerException on the first
     * comparison.
     */
    public Channel getChannel(String contentId) {
        for (int i = 0; i < count(); i++) {
            if (contentId.equals(channelList.get(i).getContentId())) {
                return channelList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns -1 when the id is absent. Here the channel's own id is the receiver, so a channel
     * with a null id throws before later entries are checked.
     */
    public int getChannelPosition(String contentId) {
        for (int i = 0; i < count(); i++) {
            if (channelList.get(i).getContentId().equals(contentId)) {
                return i;
            }
        }
        return -1;
    }
}
