/*
 * Holds two player UUIDs and the instant their pair was formed, and all three fields are fixed at
 * construction. Equality and hashing ignore the order of the two UUIDs, so the same two players
 * make equal pairs whichever is stored first.
 */
package com.example.fflplugin.model;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public class SharePair {
    private final UUID uuid1;
    private final UUID uuid2;
    private final Instant since;

    public SharePair(UUID uuid1, UUID uuid2, Instant since) {
        this.uuid1 = uuid1;
        this.uuid2 = uuid2;
        this.since = since;
    }

    public UUID getUuid1() {
        return uuid1;
    }

    public UUID getUuid2() {
        return uuid2;
    }

    public Instant getSince() {
        return since;
    }

    public boolean involves(UUID uuid) {
        return uuid.equals(uuid1) || uuid.equals(uuid2);
    }

    /**
     * Returns null when the given UUID is neither of the pair's players.
     */
    public UUID getOther(UUID uuid) {
        if (uuid.equals(uuid1)) return uuid2;
        if (uuid.equals(uuid2)) return uuid1;
        return null;
    }

    // Order of the two players does not matter
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SharePair that)) return false;
        return (uuid1.equals(that.uuid1) && uuid2.equals(that.uuid2))
                || (uuid1.equals(that.uuid2) && uuid2.equals(that.uuid1));
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so swapping uuid1 and uuid2 gives the same hash, which keeps it
        // consistent with equals.
        return Objects.hashCode(uuid1) ^ Objects.hashCode(uuid2);
    }
}
