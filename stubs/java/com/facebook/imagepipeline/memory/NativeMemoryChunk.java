// Stand-in for Fresco 0.9.0's NativeMemoryChunk (native memory through libmemchunk), backed by a Java byte array.
package com.facebook.imagepipeline.memory;

import com.facebook.common.internal.Preconditions;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicLong;

public class NativeMemoryChunk implements Closeable {
    private static final AtomicLong sNextPtr = new AtomicLong(1);

    // a unique id in place of the native address: copy() orders its locks by it
    private final long mNativePtr;
    private final int mSize;
    private byte[] mBuffer;
    private boolean mClosed;

    public NativeMemoryChunk(int size) {
        Preconditions.checkArgument(size > 0);
        mSize = size;
        mBuffer = new byte[size];
        mNativePtr = sNextPtr.getAndIncrement();
        mClosed = false;
    }

    public NativeMemoryChunk() {
        mSize = 0;
        mNativePtr = 0;
        mClosed = true;
    }

    @Override
    public synchronized void close() {
        mClosed = true;
        // Closing only drops the array for the garbage collector, whereas Fresco's chunk frees its
        // native allocation here.
        mBuffer = null;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public int getSize() {
        return mSize;
    }

    public synchronized int write(int memoryOffset, byte[] byteArray, int byteArrayOffset, int count) {
        Preconditions.checkNotNull(byteArray);
        Preconditions.checkState(!isClosed());
        int actualCount = adjustByteCount(memoryOffset, count);
        checkBounds(memoryOffset, byteArray.length, byteArrayOffset, actualCount);
        System.arraycopy(byteArray, byteArrayOffset, mBuffer, memoryOffset, actualCount);
        return actualCount;
    }

    public synchronized int read(int memoryOffset, byte[] byteArray, int byteArrayOffset, int count) {
        Preconditions.checkNotNull(byteArray);
        Preconditions.checkState(!isClosed());
        int actualCount = adjustByteCount(memoryOffset, count);
        checkBounds(memoryOffset, byteArray.length, byteArrayOffset, actualCount);
        System.arraycopy(mBuffer, memoryOffset, byteArray, byteArrayOffset, actualCount);
        return actualCount;
    }

    public synchronized byte read(int offset) {
        Preconditions.checkState(!isClosed());
        Preconditions.checkArgument(offset >= 0);
        Preconditions.checkArgument(offset < mSize);
        return mBuffer[offset];
    }

    public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        Preconditions.checkNotNull(other);
        Preconditions.checkArgument(other.mNativePtr != mNativePtr);
        NativeMemoryChunk first = other.mNativePtr < mNativePtr ? other : this;
        NativeMemoryChunk second = first == this ? other : this;
        synchronized (first) {
            synchronized (second) {
                Preconditions.checkState(!isClosed());
                Preconditions.checkState(!other.isClosed());
                checkBounds(offset, other.mSize, otherOffset, count);
                System.arraycopy(mBuffer, offset, other.mBuffer, otherOffset, count);
            }
        }
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    private int adjustByteCount(int offset, int count) {
        return Math.min(Math.max(0, mSize - offset), count);
    }

    private void checkBounds(int myOffset, int otherLength, int otherOffset, int count) {
        Preconditions.checkArgument(count >= 0);
        Preconditions.checkArgument(myOffset >= 0);
        Preconditions.checkArgument(otherOffset >= 0);
        Preconditions.checkArgument(myOffset + count <= mSize);
        Preconditions.checkArgument(otherOffset + count <= otherLength);
    }
}
