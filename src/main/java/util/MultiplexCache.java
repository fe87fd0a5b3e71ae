/*
 * Pools reusable objects as a list of items, each pairing a value with an in-use flag. addData
 * registers a value, getCanUseData hands out a free one and marks it used, and resetData returns
 * it by clearing the flag, trimming free items when fewer than half are in use. Values are matched
 * by reference, not equals. Each list change runs under the write lock, and after release the
 * cache stays empty and every call returns early or yields null.
 */
package util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据复用缓冲
 *
 * @param <T> Multiplexing data type
 */
public class MultiplexCache<T> {

    /**
     * Index where the next search for a free item starts; it can reach the list size after a
     * hand-out and is wrapped to 0 on the next search.
     */
    private int popIndex = 0;
    private List<CacheItem<T>> itemCache;

    /**
     * Read before locking for a quick exit and again under the lock, since release may run in
     * between.
     */
    private volatile boolean isRelease = false;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public MultiplexCache() {
        itemCache = new LinkedList<>();
    }

    /**
     * 添加缓冲数据
     *
     * @param data data
     */
    public void addData(T data) {
        if (data == null || isRelease) {
            return;
        }
        // add write lock.
        lock.writeLock().lock();

        if (isRelease) {
            lock.writeLock().unlock();
            return;
        }

        // Identity matching keeps one item per instance, so adding the same object twice adds
        // nothing; a new item starts unlocked and can be handed out at once.
        CacheItem<T> item = containsData(itemCache, data);
        if (item == null) { // add data
            item = new CacheItem<>();
            item.data = data;
            itemCache.add(item);
        }

        lock.writeLock().unlock(); // unlock write lock
    }

    /**
     * 重置缓冲数据
     *
     * @param data data
     */
    public void resetData(T data) {
        if (data == null || isRelease) {
            return;
        }
        // add write lock.
        lock.writeLock().lock();
        try {

            if (isRelease) {
                return;
            }

            // 清理无用数据
            int useCount = getCanUseCount();
            // getCanUseCount returns the number of locked items, and the write lock is reentrant,
            // so taking it again here does not block. Example: 6 items with 2 locked gives half 3
            // > 2, so trimming runs.
            int half = itemCache.size() / 2;
            boolean isNeedClearData = half > useCount;

            if (isNeedClearData) {
                List<CacheItem> removeItemList = new ArrayList(half);
                // 从后往前清理
                for (int i = itemCache.size() - 1; i > 0; i--) {
                    // Walks from the last index down to 1, collecting unlocked items; removal
                    // happens afterwards so the indexes used in this loop stay valid.
                    CacheItem item = itemCache.get(i);
                    if (!item.lock) { // 未被使用
                        removeItemList.add(item);
                    }
                }
                for (CacheItem item : removeItemList) {
                    itemCache.remove(item);
                }
            }

            // Looked up after trimming; a handed-out value is locked, so it survives trimming and
            // is found here.
            int targetIndex = indexData(itemCache, data);
            if (targetIndex != -1) {
                CacheItem item = itemCache.get(targetIndex);
                item.lock = false;
                // Pulls popIndex back to the freed slot when that slot is earlier, so the next
                // getCanUseData tries it first; e.g. popIndex 5 and freed index 2 gives 2.
                popIndex = targetIndex < popIndex ? targetIndex : popIndex;
            } else if (!isNeedClearData) {
                // 此数据之前不存在，且无需清理时加入缓冲
                CacheItem<T> item = new CacheItem<>();
                // An unknown value becomes a new free item only when this call did no trimming.
                item.data = data;
                itemCache.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock(); // unlock write lock
        }
    }

    /**
     * 获取一个可用数据
     *
     * @return use data
     */
    public T getCanUseData() {
        if (isRelease || itemCache.isEmpty()) {
            return null;
        }

        T data = null;
        // add write lock.
        lock.writeLock().lock();

        try {

            if (isRelease) {
                return null;
            }

            // 第一步：从记录的坐标开始查找
            popIndex = popIndex >= itemCache.size() ? 0 : popIndex;
            CacheItem<T> item = itemCache.get(popIndex);
            if (item.lock) { // 当前数据被使用
                int size = itemCache.size();
                // Example: 4 items, popIndex 2 locked: checks index 3, then 0, 1 and 2; the first
                // free item is locked and popIndex set just past it.
                int sIndex = popIndex + 1;

                // 第二步：从record的后一个开始查找
                for (int i = sIndex; i < size; i++) {
                    item = itemCache.get(i);
                    if (!item.lock) {
                        item.lock = true;
                        popIndex = i + 1;
                        return item.data;
                    }
                }

                // 第三步：从0开始查找
                for (int i = 0; i < sIndex; i++) {
                    item = itemCache.get(i);
                    if (!item.lock) {
                        item.lock = true;
                        popIndex = i + 1;
                        return item.data;
                    }
                }

                // Every item is in use, so nothing is handed out.
                return null;
            } else {
                item.lock = true;
                popIndex += 1;
                data = item.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock(); // unlock write lock
        }
        return data;
    }

    /**
     * 通过数据缓冲是否保存data,返回data对于item,没有返回null
     *
     * @param list list
     * @param data data
     * @return data cache item
     */
    private CacheItem<T> containsData(List<CacheItem<T>> list, T data) {
        // Reference comparison, so equal but distinct objects count as different values.
        for (CacheItem<T> tmp : list) {
            if (tmp.data == data) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * 返回data对于的索引，没有返回-1
     *
     * @param list list
     * @param data data
     * @return target data index in list
     */
    private int indexData(List<CacheItem<T>> list, T data) {
        // Same reference match as containsData, giving the first position or -1.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).data == data) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 释放
     */
    public void release() {
        // add write lock.
        lock.writeLock().lock();
        // Set under the lock so a caller waiting on it sees the flag after acquiring and returns
        // without touching the cleared list.
        isRelease = true;
        for (CacheItem item : itemCache) {
            item.data = null;
        }
        itemCache.clear();
        lock.writeLock().unlock(); // unlock write lock
    }

    /**
     * 获取已被占用数据的个数
     *
     * @return locked data count
     */
    public int getCanUseCount() {
        // Counts items whose flag is set, that is, the ones currently handed out.
        int useCount = 0;
        lock.writeLock().lock();
        for (CacheItem item : itemCache) {
            if (item.lock) {
                useCount += 1;
            }
        }
        lock.writeLock().unlock();
        return useCount;
    }

    /**
     * A pooled value with its in-use flag, set by getCanUseData and cleared by resetData.
     */
    private class CacheItem<T> {
        public boolean lock = false;
        public T data = null;
    }

    @Override
    public String toString() {
        // Counting takes the write lock; the other fields are read without it.
        int useCount = getCanUseCount();
        return "MultiplexCache{" +
                "popIndex=" + popIndex +
                ", isRelease=" + isRelease +
                ", itemCache size =" + itemCache.size() +
                " [useCount = " + useCount + "] " +
                '}';
    }
}
