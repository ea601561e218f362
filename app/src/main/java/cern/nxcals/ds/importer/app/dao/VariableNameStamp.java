/*
 * Immutable, builder-made stamp tying a tag id to a name from a given instant; Lombok's NonNull
 * makes the builder reject a null for any field.
 */
package cern.nxcals.ds.importer.app.dao;

import java.time.Instant;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@Builder
public class VariableNameStamp implements Comparable<VariableNameStamp> {

    @NonNull
    private final Long tagid;
    @NonNull
    private final String name;
    @NonNull
    private final Instant validFrom;

    @Override
    public int compareTo(VariableNameStamp o) {
        // Orders by validFrom alone, so stamps differing only in tag or name compare as zero while
        // equals still tells them apart.
        return validFrom.compareTo(o.getValidFrom());
    }
}
