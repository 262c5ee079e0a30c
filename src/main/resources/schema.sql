-- Tables of the shasta.dba classes. Run by the database at each connection (H2 INIT), so every
-- statement may run again: tables are made when missing, and the admin user (password "admin")
-- when there is none.
CREATE TABLE IF NOT EXISTS EventLog (
  eventLogID   INTEGER       NOT NULL PRIMARY KEY,
  host         VARCHAR(64),
  srcDevID     VARCHAR(255),
  deviceID     VARCHAR(64),
  eventID      BIGINT        NOT NULL,
  eventType    INTEGER       NOT NULL,
  time         VARCHAR(14)   NOT NULL,
  batchNo      INTEGER       NOT NULL,
  sendMailTime VARCHAR(14),
  description  VARCHAR(1024),
  params       VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS UserData (
  userID       VARCHAR(64)   NOT NULL PRIMARY KEY,
  password     VARCHAR(128)  NOT NULL,
  displayName  VARCHAR(128),
  eMail        VARCHAR(255),
  netSendIP    VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS UserHostEventMap (
  userID       VARCHAR(64)   NOT NULL,
  host         VARCHAR(64)   NOT NULL,
  eventID      BIGINT        NOT NULL,
  PRIMARY KEY (userID, host, eventID)
);
CREATE TABLE IF NOT EXISTS ScheduleData (
  scheduleID   INTEGER       NOT NULL PRIMARY KEY,
  runType      INTEGER       NOT NULL,
  minute       INTEGER       NOT NULL,
  hour         INTEGER       NOT NULL,
  week         INTEGER       NOT NULL,
  day          INTEGER       NOT NULL,
  month        INTEGER       NOT NULL,
  year         INTEGER       NOT NULL,
  sn           VARCHAR(64),
  raidObject   VARCHAR(128)  NOT NULL,
  actionName   VARCHAR(64)   NOT NULL,
  actionXML    VARCHAR(8000)
);
CREATE TABLE IF NOT EXISTS UserHostMap (
  userID            VARCHAR(64) NOT NULL,
  host              VARCHAR(64) NOT NULL,
  creation          INTEGER DEFAULT 0 NOT NULL,
  deletion          INTEGER DEFAULT 0 NOT NULL,
  maintenance       INTEGER DEFAULT 0 NOT NULL,
  eventNotification INTEGER DEFAULT 0 NOT NULL,
  PRIMARY KEY (userID, host)
);
CREATE TABLE IF NOT EXISTS UtilityCfg (
  cfgName   VARCHAR(64) NOT NULL PRIMARY KEY,
  cfgValue  VARCHAR(1024)
);
INSERT INTO UserData(userID,password,displayName,eMail,netSendIP)
  SELECT 'admin','ISMvKXpXpadDiUoOSoAfww==','Administrator',NULL,NULL FROM DUAL
  WHERE NOT EXISTS (SELECT userID FROM UserData WHERE userID='admin');
INSERT INTO UserHostMap(userID,host,creation,deletion,maintenance,eventNotification)
  SELECT 'admin','127.0.0.1',1,1,1,1 FROM DUAL
  WHERE NOT EXISTS (SELECT userID FROM UserHostMap WHERE userID='admin');
