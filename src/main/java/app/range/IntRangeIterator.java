/*
 * Yields start, start + step and so on up to and including last, counting up or down by the sign
 * of step.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean hasMore;
    private int next;

    public IntRangeIterator(int start, int last, int step) {
        this.step = step;
        this.last = last;
        boolean nonEmpty;
        if (step > 0) {
            nonEmpty = start <= last;
        } else {
            nonEmpty = start >= last;
        }

        hasMore = nonEmpty;
        this.next = hasMore ? start : last;
    }


    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching last clears hasMore instead of advancing; for example, start 1, last 3, step 1
        // yields 1, 2, 3. An empty range starts at last with hasMore false, so the first nextInt
        // throws.
        if (value == last) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }

            hasMore = false;
        } else {
            next = step + value;
        }

        return value;
    }


    @Override
    public boolean hasNext() {
        return hasMore;
    }
}
