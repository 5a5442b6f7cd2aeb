-- The identity store tables that util/HidedIDStoreOperations and util/mic/MICUtilities read, in
-- their plainest form: the attributes of identity store 1 (datatypeid 5: a reference to an entry,
-- by its MSKEY), the values of the entries (a value longer than the large attribute length is
-- stored as "!<MD5=...>" with the full text in aLong) and the view of the values by name.
CREATE TABLE mxi_attributes (
    Attr_ID INT PRIMARY KEY,
    IS_ID INT NOT NULL,
    AttrName VARCHAR(255) NOT NULL,
    datatypeid INT DEFAULT 1 NOT NULL
);
CREATE TABLE mxi_values (
    MSKEY INT NOT NULL,
    Attr_ID INT NOT NULL,
    aValue VARCHAR(2000),
    SearchValue VARCHAR(2000),
    aLong CLOB
);
CREATE VIEW mxiv_entries AS
SELECT v.MSKEY, a.IS_ID, a.AttrName, v.aValue, v.SearchValue, a.datatypeid
FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID;

INSERT INTO mxi_attributes VALUES (1, 1, 'MSKEYVALUE', 1), (2, 1, 'DISPLAYNAME', 1), (3, 1, 'DESCRIPTION', 1), (4, 1, 'MX_MANAGER', 5);
INSERT INTO mxi_values VALUES
    (10, 1, 'ADA', 'ADA', NULL),
    (10, 2, 'Ada Lovelace', 'ADA LOVELACE', NULL),
    (10, 3, '!<MD5=0123456789ABCDEF SIZE=2100>', '!<MD5=0123456789ABCDEF SIZE=2100>', REPEAT('notes ', 350)),
    (11, 1, 'BOB', 'BOB', NULL),
    (11, 2, 'Bob', 'BOB', NULL),
    (11, 4, '10', '10', NULL);
