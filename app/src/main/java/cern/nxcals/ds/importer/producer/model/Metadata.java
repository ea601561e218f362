/*
 * One metadata row as read for a cycle: its group and its last checked stamp, which may be null.
 */
package cern.nxcals.ds.importer.producer.model;

import java.time.Instant;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class Metadata {

    private final int groupId;
    private final Instant lastCheckedUtcStamp;
}
