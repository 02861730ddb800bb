-- Places for GeoDao. Offsets are "+HHMMSS" hours behind UT, east negative (CET = -010000).
-- dst rows of a key are read in `no` order: no 1 ('F', 0) clears ete, the other 'F' rows
-- (no < 500) set ete when date1 <= yyyyMMddHH < date2, the first matching row no >= 500
-- (type 'S') sets dtu. Summer time: France 1940-1945 and from 1976, Switzerland 1941-1942
-- and from 1981, United States 1918-1919, 1942-1945 and from 1967; none before that.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE pays (nom TEXT, code TEXT, etat INTEGER);
CREATE TABLE etats (pays TEXT, etat TEXT, code TEXT);
CREATE TABLE atlas (code_pays TEXT, code_etat TEXT, ville TEXT, latitude REAL, longitude REAL, dst TEXT);
CREATE TABLE dst (cle TEXT, no INTEGER, date1 TEXT, date2 TEXT, type TEXT, dif TEXT, PRIMARY KEY (cle, no)) WITHOUT ROWID;
INSERT INTO pays VALUES ('France', 'FR', 1), ('Switzerland', 'CH', 0), ('United States', 'US', 1);
INSERT INTO etats VALUES ('FR', 'Alpes-Maritimes', '06'), ('FR', 'Bouches-du-Rhone', '13'),
 ('FR', 'Haute-Garonne', '31'), ('FR', 'Gironde', '33'), ('FR', 'Bas-Rhin', '67'), ('FR', 'Rhone', '69'),
 ('FR', 'Paris', '75'), ('US', 'California', 'CA'), ('US', 'Illinois', 'IL'), ('US', 'New York', 'NY');
INSERT INTO atlas VALUES
 ('FR', '06', 'Nice', 43.7102, 7.2620, 'FRA1'), ('FR', '13', 'Marseille', 43.2965, 5.3698, 'FRA1'),
 ('FR', '31', 'Toulouse', 43.6047, 1.4442, 'FRA1'), ('FR', '33', 'Bordeaux', 44.8378, -0.5792, 'FRA1'),
 ('FR', '67', 'Strasbourg', 48.5734, 7.7521, 'FRA1'), ('FR', '69', 'Lyon', 45.7640, 4.8357, 'FRA1'),
 ('FR', '75', 'Paris', 48.8566, 2.3522, 'FRA1'),
 ('CH', '', 'Basel', 47.5596, 7.5886, 'CHE1'), ('CH', '', 'Bern', 46.9480, 7.4474, 'CHE1'),
 ('CH', '', 'Geneva', 46.2044, 6.1432, 'CHE1'), ('CH', '', 'Neuchatel', 46.9896, 6.9293, 'CHE1'), ('CH', '', 'Ostermundigen', 46.9560, 7.4870, 'CHE1'),
 ('CH', '', 'Zurich', 47.3769, 8.5417, 'CHE1'),
 ('US', 'CA', 'Los Angeles', 34.0522, -118.2437, 'USP1'), ('US', 'CA', 'San Diego', 32.7157, -117.1611, 'USP1'),
 ('US', 'CA', 'San Francisco', 37.7749, -122.4194, 'USP1'), ('US', 'IL', 'Chicago', 41.8781, -87.6298, 'USC1'),
 ('US', 'NY', 'Albany', 42.6526, -73.7562, 'USE1'), ('US', 'NY', 'Buffalo', 42.8864, -78.8784, 'USE1'),
 ('US', 'NY', 'New York', 40.7128, -74.0060, 'USE1');
INSERT INTO dst SELECT column1, 1, '1800010100', '2200010100', 'F', '+000000'
 FROM (VALUES ('FRA1'), ('CHE1'), ('USE1'), ('USC1'), ('USP1'));
INSERT INTO dst VALUES
 ('FRA1', 139, '1940022502', '1940061423', 'F', '-010000'), ('FRA1', 140, '1940061423', '1942110203', 'F', '-010000'), ('FRA1', 141, '1943032902', '1943100403', 'F', '-010000'),
 ('FRA1', 142, '1944040302', '1944082500', 'F', '-010000'), ('FRA1', 143, '1944082500', '1944100801', 'F', '-020000'),
 ('FRA1', 144, '1944100801', '1945040202', 'F', '-010000'), ('FRA1', 145, '1945040202', '1945091603', 'F', '-020000'),
 ('FRA1', 176, '1976032801', '1976092601', 'F', '-010000'),
 ('CHE1', 141, '1941050501', '1941100602', 'F', '-010000'), ('CHE1', 142, '1942050401', '1942100502', 'F', '-010000'),
 ('USE1', 142, '1942020902', '1945093002', 'F', '-010000'), ('USC1', 142, '1942020902', '1945093002', 'F', '-010000'),
 ('USP1', 142, '1942020902', '1945093002', 'F', '-010000'),
 ('FRA1', 501, '1800010100', '1911031100', 'S', '-000921'), ('FRA1', 502, '1911031100', '1940061423', 'S', '+000000'),
 ('FRA1', 503, '1940061423', '1944082500', 'S', '-010000'), ('FRA1', 504, '1944082500', '1945091603', 'S', '+000000'),
 ('FRA1', 505, '1945091603', '2200010100', 'S', '-010000'), ('CHE1', 501, '1800010100', '2200010100', 'S', '-010000'),
 ('USE1', 501, '1800010100', '2200010100', 'S', '+050000'), ('USC1', 501, '1800010100', '1936030102', 'S', '+060000'),
 ('USC1', 502, '1936030102', '1936111502', 'S', '+050000'), ('USC1', 503, '1936111502', '2200010100', 'S', '+060000'),
 ('USP1', 501, '1800010100', '2200010100', 'S', '+080000');
-- EU: from 02h local on the 1st Sunday of April (1977-1980) or the last Sunday of March to 03h
-- summer time on the last Sunday of September (1977-1995, 1978: October 1) or of October.
WITH RECURSIVE y(n) AS (SELECT 1977 UNION ALL SELECT n+1 FROM y WHERE n < 2100),
 r(n, s, e) AS (SELECT n,
  CASE WHEN n < 1981 THEN date(n || '-04-01', 'weekday 0') ELSE date(n || '-04-01', '-7 days', 'weekday 0') END,
  CASE WHEN n = 1978 THEN '1978-10-01' WHEN n < 1996 THEN date(n || '-10-01', '-7 days', 'weekday 0')
   ELSE date(n || '-11-01', '-7 days', 'weekday 0') END FROM y)
INSERT INTO dst SELECT k.column1, n - 1800, replace(s, '-', '') || '02', replace(e, '-', '') || '03', 'F', '-010000'
 FROM r, (VALUES ('FRA1', 1977), ('CHE1', 1981)) k WHERE n >= k.column2;
-- US, from 02h to 02h local: last Sunday of March to last Sunday of October (1918-1919), last
-- Sunday of April (1967-1986; 1974: January 6, 1975: February 23) or first Sunday of April
-- (1987-2006) to last Sunday of October, second Sunday of March to first Sunday of November (2007-).
WITH RECURSIVE y(n) AS (SELECT 1918 UNION ALL SELECT n+1 FROM y WHERE n < 2100),
 r(n, s, e) AS (SELECT n,
  CASE WHEN n < 1920 THEN date(n || '-04-01', '-7 days', 'weekday 0') WHEN n = 1974 THEN '1974-01-06'
   WHEN n = 1975 THEN '1975-02-23' WHEN n < 1987 THEN date(n || '-05-01', '-7 days', 'weekday 0')
   WHEN n < 2007 THEN date(n || '-04-01', 'weekday 0') ELSE date(n || '-03-08', 'weekday 0') END,
  CASE WHEN n < 2007 THEN date(n || '-11-01', '-7 days', 'weekday 0') ELSE date(n || '-11-01', 'weekday 0') END
  FROM y WHERE n < 1920 OR n >= 1967)
INSERT INTO dst SELECT k.column1, n - 1800, replace(s, '-', '') || '02', replace(e, '-', '') || '02', 'F', '-010000'
 FROM r, (VALUES ('USE1'), ('USC1'), ('USP1')) k;
