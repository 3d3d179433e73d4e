/*
 * Reads an encrypted file as a stream of plain bytes. The channel's position at construction marks
 * the start of the data, and the rest of the file is the total size. Whenever the 1 MiB buffer
 * runs dry, read fills it from the channel and decrypts just the bytes read, in place, with
 * SafeBox.DEFAULT_KEY. It then serves them one byte at a time. Multi-byte reads use InputStream's
 * inherited read(byte[], int, int), which calls read() once per byte. reset rewinds to the start,
 * and close releases the file through CipherManager.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import com.obtatec.freya.gallery.plugin.cipher.crypto.ByteCipher;

final class DecryptInputStream extends InputStream {
    private final FileChannel channel;
    /**
     * Each fill and decryption covers up to 1048576 bytes (1 MiB), so a 2.5 MiB payload takes
     * three fills.
     */
    private final ByteBuffer buffer = ByteBuffer.wrap(new byte[1048576]);//解密大小
    private long startPosition;
    /**
     * Set to -1 if the channel cannot report its position or size.
     */
    private long totalSize = 0;
    /**
     * Counts the bytes handed out so far; available() subtracts it from totalSize.
     */
    private long bytesRead = 0;
    private RandomAccessFile file = null;
    final SafeFileBlock owner;

    public DecryptInputStream(SafeFileBlock owner, final FileChannel channel, RandomAccessFile file) {
        this.owner = owner;
    	this.channel = channel;
    	this.file = file;
        // A limit of 0 makes the buffer look empty, so the first read triggers a fill.
        resetBuffer();
        try {
            // Bytes before this position are not part of the decrypted stream.
            startPosition = channel.position();
            totalSize = channel.size() - startPosition;
        } catch (Exception e) {
            totalSize = -1;
        }
    }

    private void resetBuffer() {
        ((Buffer) buffer).limit(0);//的长度将被设置为 0，
    }

    private boolean isBufferEmpty() {
        return !buffer.hasRemaining();// 否有剩余元素，即缓冲区当前位置和限制之间是否有元素。 true 当且仅当此缓冲区中存在至少一个可用元素
    }

    /**
     * 从缓存流中读取一个字节，需要注意的是由于byte的范围是-128到127，无法表示255
     */
    private int readByte() {
        bytesRead++ ;
        // The mask maps a signed byte to 0..255, so byte -1 becomes 255 and a data byte never
        // collides with the -1 end-of-stream marker.
        return buffer.get() & 0xff;// 相读模式下转成正整数
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int available() {
        // Example: 1000 bytes after the start position with 400 already read gives 600.
        return (int) (totalSize - bytesRead);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void close() {
        CipherManager.closeFile(file);
        file = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void mark(final int readlimit) {
        // markSupported returns false, so callers must not call mark.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean markSupported() {
        return false;// 不支持
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int read() throws IOException {
    	int result;
        if (isBufferEmpty()) {// 缓冲区已读完时读入下一块并解密
            ((Buffer) buffer).clear();    // 切换成写模式，这会初始化position 的位置为0
            channel.read(buffer);
            // After the fill, position equals the number of bytes just read, so the decrypt offset
            // reduces to arrayOffset. At end of file, position stays 0: the decrypt covers zero
            // bytes, the flip leaves an empty buffer, and read returns -1.
            int count = buffer.position();
            // 只解密本次读入的字节
            ByteCipher.decrypt(buffer.array(), buffer.arrayOffset() + buffer.position() - count, count, SafeBox.DEFAULT_KEY);
            ((Buffer) buffer).flip();
            // After the flip, the buffer holds exactly the newly decrypted bytes, starting at
            // position 0.
            result =  !isBufferEmpty() ? readByte() : -1;
        } else {
        	result = readByte();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int read(final byte[] bs) throws IOException {
        return read(bs, 0, bs.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void reset() throws IOException {
        // Rewinds the channel to the position recorded at construction and empties the buffer, so
        // the next read refills and re-decrypts from the start.
        channel.position(startPosition);
        resetBuffer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long skip(final long n) throws IOException {
        int i = 0;
        // Skips by reading and decrypting byte by byte. It returns fewer than n if the stream ends
        // first: for example, n = 10 with 4 bytes left returns 4.
        while (i < n && read() != -1) {
			++i;
		}
        return i;
    }
}
