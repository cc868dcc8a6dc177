// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with variable-length ints.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int read;

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    /**
     * The game rejects varints over five bytes; this stub has no cap.
     */
    public int m_130242_() {
        if (in == null) in = out.toByteArray();
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = in[read++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}
