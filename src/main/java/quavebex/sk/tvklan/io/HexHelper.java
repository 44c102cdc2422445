/*
 * Converts between hex text and byte arrays. toByteArray reads two characters per byte through
 * getValue, and toString writes two uppercase characters per byte through toChar.
 */
package quavebex.sk.tvklan.io;

public class HexHelper {
    /**
     * The input needs at least two characters, since both are read to detect a 0x prefix. An odd
     * trailing character is dropped by the integer division. Example: "0x1F" gives offset 2 and
     * one byte, 1*16+15 = 31.
     */
    public static byte[] toByteArray(String inputHexadecimal) {
        int offset;
        int len = inputHexadecimal.length();

        if (inputHexadecimal.charAt(0) == '0'
                && inputHexadecimal.charAt(1) == 'x') {
            offset = 2;
        } else {
            offset = 0;
        }

        byte[] outputByte = new byte[(len - offset) / 2];
        char[] inputHexadecimalCharArray = inputHexadecimal.toCharArray();

        for (int i = 0; i < outputByte.length; i++) {
            outputByte[i] = (byte) ((getValue(inputHexadecimalCharArray[i * 2
                    + offset]) * 16 + getValue(inputHexadecimalCharArray[i * 2
                    + 1 + offset])) & 0xff);
        }

        return outputByte;
    }

    public static String toString(byte[] inputBytes) {
        char[] outputHexadecimalCharArray = new char[inputBytes.length * 2];
        for (int i = 0; i < inputBytes.length; i++) {
            // Masking after the shift removes sign extension. For byte -1 (0xFF), >>4 gives -1 and
            // &0x0F gives 15, which is written as 'F'.
            outputHexadecimalCharArray[i * 2 + 0] = toChar((inputBytes[i] >> 4) & 0x0F);
            outputHexadecimalCharArray[i * 2 + 1] = toChar((inputBytes[i]) & 0x0F);
        }
        return new String(outputHexadecimalCharArray);
    }

    public static int getValue(char c) {
        return (c >= '0') && (c <= '9') ? c - '0'
                : (c >= 'a') && (c <= 'z') ? (c - 'a') + 10 : (c >= 'A')
                && (c <= 'Z') ? (c - 'A') + 10 : 0;
    }

    /**
     * Output is uppercase: 0..9 become '0'..'9', and 10..15 become 'A'..'F'.
     */
    public static char toChar(int valueInt) {
        return valueInt >= 0 && valueInt <= 9 ? (char) (valueInt + '0')
                : valueInt >= 10
                ? (char) ((valueInt + 'A') - 10)
                : '0';
    }
}
