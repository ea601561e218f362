/*
 * Supplies the SQL text that BaseMetadataDAO runs to find check groups, lock variables while name
 * changes are applied, count outstanding work and fill in missing checked stamps. Points are
 * grouped by last_checked_utc_stamp, so these queries work in terms of distinct values of that
 * stamp.
 */
package cern.nxcals.ds.importer.app.dao;

import cern.nxcals.ds.importer.common.model.VariableChangeStatus;
import cern.nxcals.ds.importer.producer.dao.BaseMetadataDAO;

import org.springframework.stereotype.Service;

@Service
public class TimMetadataDAO extends BaseMetadataDAO {

    /**
     * Returns one row per distinct last checked stamp among unlocked variables; each stamp marks a
     * group of points checked together.
     */
    private static final String META_DATA_QUERY = "select distinct last_checked_utc_stamp last_checked_utc_stamp "
            + " from v_nxcals_transfer_variables " + " where locked_due is null "
            + " group by last_checked_utc_stamp";

    /**
     * Counts distinct checked stamps among locked variables; zero means no variable is locked.
     */
    private static final String META_DATA_LOCKED = "select count(*) from ( "
            + "  select distinct last_checked_utc_stamp last_checked_utc_stamp "
            + "  from v_nxcals_transfer_variables " + " where locked_due is not null "
            + " group by last_checked_utc_stamp)";

    /**
     * Sets locked_due on every point whose name equals :variableName, which removes those points
     * from META_DATA_QUERY's results.
     */
    private static final String META_DATA_LOCK = "update nxcals_transfer_var_statuses l "
            + "   set l.locked_due = :lockDue " + " where l.pointid in ( " + "      select pointid " + "       from meta_variables "
            + "       where timtag = :variableName " + "    )";

    /**
     * Counts error-free changes that are in :currentStatus.
     */
    private static final String GET_VARIABLE_CHANGES = "select count(*) "
            + "  from variable_changes " + " where status = :currentStatus "
            + "  and error_msg is null";

    /**
     * Sets the locked flag on variables named as the old name of an error-free change in
     * :currentStatus. Only points in the group checked at :atStamp, or points not requiring
     * logging, are affected.
     */
    private static final String LOCK_VARIABLES = "update meta_variables "
            + "  set locked = :locked where timtag in ( " + "      select old_name "
            + "        from variable_changes " + "       where status = :currentStatus "
            + "         and error_msg is null)   and (pointid in ( " + "      select pointid "
            + "        from v_nxcals_transfer_variables " + "       where last_checked_utc_stamp = :atStamp) "
            + "      or logging_required = 'N')";

    /**
     * Moves changes still in :currentStatus to :status and stamps the move time. Only old names in
     * the group checked at :atStamp, or names no longer in the transfer view, are affected.
     */
    private static final String LOCK_VARIABLE_CHANGES = "update variable_changes t1 "
            + "  set status = :status " + "     ,status_at_utc = :atStamp"
            + " where old_name in ( " + "      select old_name "
            + "        from variable_changes " + "       where status = :currentStatus)"
            + "   and (old_name in ( " + "      select timtag "
            + "        from v_nxcals_transfer_variables " + "       where last_checked_utc_stamp = :atStamp) "
            + "       or not exists (select 1 "
            + "                         from v_nxcals_transfer_variables"
            + "                         where timtag = t1.old_name)" + "       )"
            + "   and status = :currentStatus";

    /**
     * Built from the enum name so the literal matches DONE. Rows with a null status are not
     * counted, because != yields unknown for null.
     */
    private static final String PENDING_VARIABLE_CHANGES = "select count(*) from variable_changes where status != '"
            + VariableChangeStatus.DONE.name() + "' ";
    
    private static final String PENDING_VARIABLE_REGISTRATIONS = "select count(*) from meta_variables mv "
            + " where mv.variable_status = 'REGISTERED_ENTITY' ";

    /**
     * Gives :atStamp to every non-obsolete point with no checked stamp. A null stamp would never
     * match the equality tests on last_checked_utc_stamp in the batch queries.
     */
    private static final String RESET_NULL_CHECKED_STAMPS = "update nxcals_transfer_var_statuses  set last_checked_utc_stamp = :atStamp "
            + "where pointid in  ( select pointid from meta_variables mv "
            + "  join nxcals_transfer_var_statuses ntvs on mv.pointid = ntvs.pointid "
            + "    where mv.obsolete_since_utc is null "
            + "      and ntvs.last_checked_utc_stamp is null ) ";

    @Override
    protected String metadataQuery() {
        return META_DATA_QUERY;
    }

    @Override
    protected String pendingVariableChanges() {
        return PENDING_VARIABLE_CHANGES;
    }

    @Override
    protected String pendingVariableRegistrations() {
        return PENDING_VARIABLE_REGISTRATIONS;
    }
    
    @Override
    protected String getVariableChanges() {
        return GET_VARIABLE_CHANGES;
    }

    @Override
    protected String lockVariableChanges() {
        return LOCK_VARIABLE_CHANGES;
    }

    @Override
    protected String lockVariables() {
        return LOCK_VARIABLES;
    }

    @Override
    protected String resetNullCheckedStamps() {
        return RESET_NULL_CHECKED_STAMPS;
    }

    @Override
    protected String metadataLock() {
        return META_DATA_LOCK;
    }

    @Override
    protected String metadataLocked() {
        return META_DATA_LOCKED;
    }

}
