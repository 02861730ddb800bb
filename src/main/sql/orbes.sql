-- Orbs in degrees for each aspect code (1 conjunction, 2 sextile, 3 square, 4 trine,
-- 5 quincunx, 6 opposition, 7..11 minor aspects) and each pair p1<p2 of points 0..14
-- (13 Ascendant, 14 MC); major aspects get 2 degrees more with the Sun or the Moon.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE orbes (aspect INTEGER, p1 INTEGER, p2 INTEGER, orbe INTEGER);
WITH RECURSIVE p(n) AS (SELECT 0 UNION ALL SELECT n+1 FROM p WHERE n<14),
 a(aspect, orbe) AS (VALUES (1,8),(2,5),(3,7),(4,7),(5,3),(6,8),(7,2),(8,2),(9,2),(10,2),(11,2))
INSERT INTO orbes SELECT aspect, p1.n, p2.n,
 orbe + CASE WHEN p1.n <= 1 AND aspect IN (1,3,4,6) THEN 2 ELSE 0 END
 FROM a, p p1, p p2 WHERE p1.n < p2.n ORDER BY aspect, p1.n, p2.n;
