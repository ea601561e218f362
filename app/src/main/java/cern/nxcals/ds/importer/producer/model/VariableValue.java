/*
 * One logged value with its stamp and status text, published as one record.
 */
package cern.nxcals.ds.importer.producer.model;

import java.time.Instant;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class VariableValue {

    private final Object value;
    private final Instant stamp;
    private final String status;
}
