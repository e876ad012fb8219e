-- DITDOS database: datasets by mission, target, instrument and product type (profile),
-- their products (product) and the products' source files (source).
CREATE TABLE IF NOT EXISTS profile (
  UPI         VARCHAR(64) NOT NULL,
  Mission     VARCHAR(64),
  Target      VARCHAR(64),
  Instrument  VARCHAR(64),
  ProductType VARCHAR(64),
  DatasetID   VARCHAR(64)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS product (
  UPI         VARCHAR(64) NOT NULL,
  DatasetID   VARCHAR(64),
  ProductID   VARCHAR(64),
  Orbit       INT,
  StartTime   DATETIME,
  StopTime    DATETIME,
  Description VARCHAR(1024),
  Words       VARCHAR(1024),
  FULLTEXT (Description, Words)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS source (
  UPI         VARCHAR(64) NOT NULL,
  Path        VARCHAR(255),
  Name        VARCHAR(255),
  TimeStamp   DATETIME,
  Size        BIGINT,
  MIME        VARCHAR(64)
) ENGINE=InnoDB;
