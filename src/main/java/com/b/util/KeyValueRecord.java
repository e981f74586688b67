package com.b.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

final class KeyValueRecord {
    private String key;
    private long sequence;

    private int version = Protocol.getVersion();

    private Map attributes;
    private long timestamp;
	private boolean flag;

    public KeyValueRecord(String key, Map paramMap, long timestamp, boolean flag) {
        this.key = key;
        this.attributes = paramMap;
        this.timestamp = timestamp;
        this.flag = flag;
    }

    /**
     * Layout: version short, key, pair count short, key/value pairs, timestamp long, sequence
     * long. A null key throws, and flag is not written.
     */
    public final byte[] toBytes() {
        DataOutputStream outputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(byteArrayOutputStream);
            outputStream.writeShort(this.version);
            outputStream.writeUTF(this.key);
            if (this.attributes == null) {
                outputStream.writeShort(0);
            } else {
                // writeShort keeps only the low 16 bits, so a map over 65535 entries gets a wrong
                // count.
                outputStream.writeShort(this.attributes.size());
                for (Map.Entry entry : (Set<Map.Entry>)this.attributes.entrySet()) {
                    // Each key and value is cut to 255 before writeUTF.
                    outputStream.writeUTF(Utils.truncate((String) entry.getKey(), 255));
                    outputStream.writeUTF(Utils.truncate((String) entry.getValue(), 255));
                }
            }
            outputStream.writeLong(this.timestamp);
            outputStream.writeLong(this.sequence);
            outputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // On failure this returns an empty array, so an empty result means no record.
            return new byte[0];
        } finally {
            Utils.closeQuietly(outputStream);
        }
    }
}
