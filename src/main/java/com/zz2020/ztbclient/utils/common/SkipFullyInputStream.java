/*
 * Wraps an InputStream so that skip keeps going until the requested count is skipped or the stream
 * ends.
 */
package com.zz2020.ztbclient.utils.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * skip 会一直跳过，直到跳过指定的字节数或到达流末尾
 */
class SkipFullyInputStream extends FilterInputStream {

    public SkipFullyInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = 0L;
        while (skipped < byteCount) {
            long toSkip = byteCount - skipped;
            long skip = in.skip(toSkip);
            // When the wrapped stream skips nothing, one byte is read to tell a pause from the
            // end. -1 returns the count so far, and any other byte counts as one skipped.
            if (skip == 0L) {
                if (read() < 0) {
                    return skipped;
                }
                skip = 1L;
            }
            skipped += skip;
        }
        return skipped;
    }
}
