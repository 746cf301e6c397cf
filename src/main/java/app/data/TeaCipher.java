/*
 * Encrypts and decrypts byte arrays with a 16-byte key, using a TEA-style 16-round block function
 * over 8-byte blocks inside a chained, padded format. encryptRange lays out a header byte holding
 * the pad count, random pad bytes, two random bytes, the data and seven zeros. encryptBlock chains
 * each block with both the previous ciphertext block and the previous pre-encipher block.
 * decryptRange undoes this through processInput and returns null when the length or trailing zeros
 * do not check out. Each call resets and then mutates the instance fields, so an instance serves
 * one call at a time.
 */
package app.data;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher  {
    public static Random random = new SecureRandom();
    public byte[] iv;
    public byte[] block;
    public byte[] key;
    public int prevOffset;
    public int processed;
    public int offset;
    public int pos;
    public boolean firstBlock;
    public int phase;
    public ByteArrayOutputStream buffer;
    public byte[] output;

    public TeaCipher() {
        this.firstBlock = true;
        this.buffer = new ByteArrayOutputStream(8);
    }

    /**
     * Packs up to 8 bytes big-endian and keeps the low 32 bits. Every caller passes length 4, so
     * bytes 01 02 03 04 give 0x01020304 and the OR with result >>> 32 adds nothing.
     */
    public static long readBigEndian(byte[] data, int offset, int length) {
        long result = 0;
        int end;
        if (length > 8) {
            end = offset + 8;
        } else {
            end = length + offset;
        }

        while (offset < end) {
            result = result << 8 | data[offset] & 255;
            offset++;
        }

        return 4294967295L & (result >>> 32 | result);
    }

    /**
     * XORs the block with the previous ciphertext block, or with the all-zero iv on the first
     * block, then enciphers it. The result is XORed with iv, the previous pre-encipher value, and
     * written at offset; iv then keeps this block's pre-encipher value.
     */
    public final void encryptBlock() {
        for (this.pos = 0; this.pos < 8; ++this.pos) {
            if (this.firstBlock) {
                block[this.pos] ^= iv[this.pos];
            } else {
                block[this.pos] ^= output[this.prevOffset + this.pos];
            }
        }

        System.arraycopy(this.encipherBlock(this.block), 0, output, this.offset, 8);

        for (this.pos = 0; this.pos < 8; ++this.pos) {
            output[this.offset + this.pos] ^= iv[this.pos];
        }

        System.arraycopy(block, 0, iv, 0, 8);
        this.prevOffset = this.offset;
        this.offset += 8;
        this.pos = 0;
        this.firstBlock = false;
    }

    public final void writeInt(int value) {
        buffer.write(value >>> 24);
        buffer.write(value >>> 16);
        buffer.write(value >>> 8);
        buffer.write(value);
    }

    /**
     * XORs the next ciphertext block into iv, which holds the previous block's deciphered value,
     * and deciphers it; the caller then XORs iv with the previous ciphertext block to get
     * plaintext. Once processed reaches length, it returns without deciphering.
     */
    public final boolean processInput(byte[] data, int inputOffset, int length) {
        for (this.pos = 0; this.pos < 8; ++this.pos) {
            if (this.processed + this.pos >= length) {
                return true;
            }
            iv[this.pos] ^= data[this.offset + inputOffset + this.pos];
        }

        iv = decipherBlock(iv, 0);
        this.processed += 8;
        this.offset += 8;
        this.pos = 0;
        return true;
    }

    public final byte[] decipher(byte[] data) {
        return decipherBlock(data, 0);
    }

    /**
     * Undoes encipherBlock's rounds in reverse, secondPart before firstPart, with the sum falling
     * by the delta each round. Masking to 32 bits suffices because carries above bit 31 never
     * affect the low 32 bits.
     */
    public final byte[] decipherBlock(byte[] data, int offset) {
        long firstPart = readBigEndian(data, offset, 4);
        long secondPart = readBigEndian(data, offset + 4, 4);
        long firstKey = readBigEndian(key, 0, 4);
        long secondKey = readBigEndian(key, 4, 4);
        long thirdKey = readBigEndian(key, 8, 4);
        long fourthKey = readBigEndian(key, 12, 4);
        // sum after all 16 rounds (delta * 16, truncated to 32 bits)
        long rounds = 3816266640L;

        for (int i = 16; i > 0; --i) {
            secondPart = secondPart - (
                    firstPart + rounds ^ (
                            (
                                    firstPart << 4
                            ) + thirdKey ^ (
                                    firstPart >>> 5
                            ) + fourthKey
                    )
            ) & 4294967295L;
            firstPart = firstPart - (
                    (
                            secondPart << 4
                    ) + firstKey ^ (
                            secondPart >>> 5
                    ) + secondKey ^ rounds + secondPart
            ) & 4294967295L;
            rounds = 4294967295L & rounds - 2654435769L;
        }

        buffer.reset();
        writeInt((int) firstPart);
        writeInt((int) secondPart);
        return buffer.toByteArray();
    }

    public byte[] decryptRange(byte[] data, int offset, int end, byte[] key) {
        if (key == null) {
            return null;
        }

        prevOffset = this.offset = 0;
        this.key = key;
        byte[] output = new byte[8 + offset];
        // ciphertext must consist of whole blocks and hold at least two of them
        if (end % 8 != 0 || end < 16) {
            return null;
        }
        // The first block's low 3 bits give the pad count, and end - pad - 10 is the plaintext
        // length; for example, 16 bytes with pad 1 give 5.
        int length = (end - (this.pos = (iv = decipherBlock(data, offset))[0] & 7) - 10);
        if (length < 0) {
            return null;
        }

        // These zeros act as the ciphertext before the first block, matching encryptBlock's
        // all-zero iv.
        for (int i = offset; i < offset + 8; ++i) {
            output[i] = 0;
        }

        int outputIndex = 0;
        this.output = new byte[length];
        prevOffset = processed = 0;
        processed = this.offset = 8;
        // pos now points past the header byte and the pad bytes; the next loop skips the two
        // random bytes.
        ++this.pos;

        for (this.phase = 1; this.phase <= 2; ) {
            if (this.pos < 8) {
                ++this.pos;
                ++this.phase;
            }

            if (this.pos == 8) {
                if (!processInput(data, offset, end)) {
                    return null;
                }
                output = data;
            }
        }

        while (length != 0) {
            if (this.pos < 8) {
                this.output[outputIndex] = (byte) (output[prevOffset + offset + this.pos] ^ iv[this.pos]);
                ++outputIndex;
                --length;
                ++this.pos;
            }

            if (this.pos == 8) {
                prevOffset = this.offset - 8;
                if (!processInput(data, offset, end)) {
                    return null;
                }
                output = data;
            }
        }

        this.phase = 1;
        byte[] outputByteArray;
        // A nonzero trailing padding byte, as a wrong key or altered data would give, makes the
        // result null.
        while (phase < 8) {
            if (this.pos < 8) {
                if ((output[prevOffset + offset + this.pos] ^ iv[this.pos]) != 0) {
                    return null;
                }

                ++this.pos;
            }

            if (this.pos == 8) {
                prevOffset = this.offset;
                if (!processInput(data, offset, end)) {
                    return null;
                }
                output = data;
            }
            ++phase;

        }

        outputByteArray = this.output;
        // Cloned so the returned array stays independent of the field reused by the next call.
        return outputByteArray.clone();
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return decryptRange(data, 0, data.length, key);
    }

    public final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Reads four key words, so key needs at least 16 bytes. Each of the 16 rounds adds the delta
     * 2654435769 to sum, updates firstPart from secondPart with key words one and two, then
     * secondPart from the new firstPart with words three and four.
     */
    public final byte[] encipherBlock(byte[] data) {
        long firstPart = readBigEndian(data, 0, 4);
        long secondPart = readBigEndian(data, 4, 4);
        long firstKey = readBigEndian(key, 0, 4);
        long secondKey = readBigEndian(key, 4, 4);
        long thirdKey = readBigEndian(key, 8, 4);
        long fourthKey = readBigEndian(key, 12, 4);
        long sum = 0;

        for (int round = 16; round > 0; --round) {
            sum = 4294967295L & sum + 2654435769L;
            firstPart = 4294967295L & firstPart + ((secondPart << 4) + firstKey ^ (secondPart + sum) ^ (secondPart >>> 5) + secondKey);
            secondPart = 4294967295L & secondPart + ((firstPart << 4) + thirdKey ^ (firstPart >>> 5) + fourthKey ^ firstPart + sum);
        }

        buffer.reset();
        writeInt((int) firstPart);
        writeInt((int) secondPart);
        return buffer.toByteArray();
    }

    /**
     * Output length is pad + length + 10, always a multiple of 8: header, pad random bytes, two
     * random bytes, data and seven zeros. Example: length 5 gives (5 + 10) % 8 = 7, pad 1 and 16
     * bytes. A null key returns input unencrypted.
     */
    public byte[] encryptRange(byte[] input, int offset, int length, byte[] key) {
        if (key == null) {
            return input;
        }
        this.block = new byte[8];
        this.iv = new byte[8];
        this.phase = 0;
        this.prevOffset = this.offset = 0;
        this.key = key;
        this.firstBlock = true;
        this.pos = (length + 10) % 8;
        if (this.pos != 0) {
            this.pos = 8 - this.pos;
        }

        this.output = new byte[this.pos + length + 10];
        // & binds before |, so the low 3 bits hold the pad count (0–7) that decryptRange reads
        // back, while the high 5 bits are random.
        this.block[0] = (byte) (this.pos | nextRandom() & 248);

        int i;
        for (i = 1; i <= this.pos; ++i) {
            this.block[i] = (byte) (nextRandom() & 255);
        }

        this.pos++;

        for (i = 0; i < 8; ++i) {
            this.iv[i] = 0;
        }

        for (this.phase = 1; this.phase <= 2; ) {
            if (this.pos < 8) {
                this.block[this.pos++] = (byte) (nextRandom() & 255);
                ++this.phase;
            }

            if (this.pos == 8) {
                this.encryptBlock();
            }
        }

        while (length > 0) {
            if (this.pos < 8) {
                this.block[this.pos++] = input[offset++];
                --length;
            }

            if (this.pos == 8) {
                this.encryptBlock();
            }
        }

        this.phase = 1;
        byte[] outputByteArray;
        // Adds exactly seven zeros: pos is below 8 after the data loop, so each pass writes one
        // byte.
        while (this.phase <= 7) {
            if (this.pos < 8) {
                this.block[this.pos++] = 0;
            }

            if (this.pos == 8) {
                this.encryptBlock();
            }
            this.phase++;
        }

        outputByteArray = this.output;
        return outputByteArray.clone();
    }

    public byte[] encrypt(byte[] data, byte[] key) {
        return encryptRange(data, 0, data.length, key);
    }
}
