-- Configuration tables that vdsReadDB (com.sap.idm.vds.ie.op.common.util.DBUtil) reads.
-- mx_configuration holds "{BASE64}" followed by the Base64 of the configuration XML;
-- mxversion is the change number, raised on every update of the row.
CREATE TABLE mx_configurations (
  configname       VARCHAR(255) NOT NULL PRIMARY KEY,
  configguid       VARCHAR(64),
  mx_configuration CLOB,
  mxversion        INTEGER NOT NULL
);

-- Earlier versions of the configurations, one row per configuration and mxversion.
CREATE TABLE mx_configuration_history (
  configname       VARCHAR(255) NOT NULL,
  configguid       VARCHAR(64),
  mx_configuration CLOB,
  mxversion        INTEGER NOT NULL,
  PRIMARY KEY (configname, mxversion)
);
