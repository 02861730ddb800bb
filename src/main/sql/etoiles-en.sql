-- Fixed stars for the star list: ecliptic longitude (0-360 degrees from 0 Aries) and latitude
-- for J2000, signe = the sign holding that longitude, nature = Ptolemy's planetary nature.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE etoiles (etoile TEXT, signe TEXT, latitude REAL, longitude REAL, nature TEXT);
INSERT INTO etoiles VALUES
 ('Algol', 'Taurus', 22.43, 56.17, 'Saturn/Jupiter'),
 ('Aldebaran', 'Gemini', -5.47, 69.79, 'Mars'),
 ('Rigel', 'Gemini', -31.12, 76.83, 'Jupiter/Saturn'),
 ('Capella', 'Gemini', 22.86, 81.86, 'Mars/Mercury'),
 ('Betelgeuse', 'Gemini', -16.03, 88.75, 'Mars/Mercury'),
 ('Sirius', 'Cancer', -39.61, 104.08, 'Jupiter/Mars'),
 ('Pollux', 'Cancer', 6.68, 113.22, 'Mars'),
 ('Regulus', 'Leo', 0.47, 149.83, 'Mars/Jupiter'),
 ('Spica', 'Libra', -2.06, 203.84, 'Venus/Mars'),
 ('Arcturus', 'Libra', 30.74, 204.23, 'Mars/Jupiter'),
 ('Antares', 'Sagittarius', -4.57, 249.76, 'Mars/Jupiter'),
 ('Vega', 'Capricorn', 61.73, 285.32, 'Venus/Mercury'),
 ('Fomalhaut', 'Pisces', -21.14, 333.86, 'Venus/Mercury');
