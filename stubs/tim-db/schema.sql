-- Stand-in for the source database of the importer (run on H2 with MODE=Oracle;NON_KEYWORDS=VALUE):
-- the tables and the view that the importer's SQL reads and writes, with just the columns it uses.
-- shorttermlog.tagtime holds Europe/Paris local time; the *_utc columns hold UTC.

create table meta_variables (
    pointid number(19) primary key,
    timtag varchar2(200) not null,
    sysname varchar2(100),
    subsname varchar2(100),
    valdbtype varchar2(20),
    logtimedb number(19),
    logvaldb number,
    variable_status varchar2(30) default 'NEW' not null,
    locked varchar2(1) default 'N' not null,
    logging_required varchar2(1) default 'Y' not null,
    obsolete_since_utc timestamp(9)
);

create table nxcals_transfer_var_statuses (
    pointid number(19) primary key,
    last_logged_utc_stamp timestamp(9),
    last_logged_value varchar2(4000),
    last_checked_utc_stamp timestamp(9),
    locked_due timestamp(9)
);

create table meta_variables_name_stamps (
    pointid number(19) not null,
    timtag varchar2(200) not null,
    valid_from timestamp(9) not null
);

create table shorttermlog (
    tagid number(19) not null,
    tagtime timestamp(9),
    tagservertime timestamp(9) not null,
    tagdatatype varchar2(50),
    tagvalue varchar2(4000),
    tagstatus number(10)
);

create table variable_changes (
    old_name varchar2(200) not null,
    status varchar2(20) not null,
    status_at_utc timestamp(9),
    error_msg varchar2(4000)
);

create table audit_nxcals_var_transfers (
    pointid number(19) not null,
    audit_session_id number(19) not null,
    first_checked_utc_stamp timestamp(9),
    last_logged_utc_stamp timestamp(9),
    last_checked_utc_stamp timestamp(9),
    no_recs_logged number(10)
);

-- The variables to transfer: those whose logging is required and that are not obsolete.
create view v_nxcals_transfer_variables as
select mv.pointid, mv.timtag, mv.sysname, mv.subsname, mv.valdbtype, mv.logtimedb, mv.logvaldb, mv.variable_status,
       s.last_logged_utc_stamp, s.last_logged_value, s.last_checked_utc_stamp, s.locked_due
  from meta_variables mv
  join nxcals_transfer_var_statuses s on s.pointid = mv.pointid
 where mv.logging_required = 'Y'
   and mv.obsolete_since_utc is null;
