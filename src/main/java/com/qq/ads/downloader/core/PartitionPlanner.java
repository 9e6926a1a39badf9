/*
 * Declares split, returning Partition ranges for a byte total and count; each Partition holds an
 * immutable start offset and length.
 */
package com.qq.ads.downloader.core;

interface PartitionPlanner {
    Partition[] split(long totalBytes, int partitions);

    class Partition {
        private final long start;
        private final long length;

        public Partition(long start, long length) {
            this.start = start;
            this.length = length;
        }

        public long getStart() {
            return start;
        }

        public long size() {
            return length;
        }
    }
}
