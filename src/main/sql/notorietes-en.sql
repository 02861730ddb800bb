-- Famous people: birth date and local time (HHMM; pasdheure 1 = time unknown, 1200 stands in),
-- place as in geo-en.sqlite, dtu/ete in hours (east negative) in force at the birth.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE notorietes (id INTEGER PRIMARY KEY, qualite TEXT, nom TEXT, prenom TEXT, sexe TEXT,
 date_naissance TEXT, heure_naissance TEXT, pasdheure INTEGER, pays TEXT, etat TEXT, ville TEXT,
 code_pays TEXT, code_etat TEXT, dst TEXT, latitude REAL, longitude REAL, dtu REAL, ete REAL);
INSERT INTO notorietes VALUES
 (1, 'Actor', 'Monroe', 'Marilyn', 'F', '1926-06-01', '0930', 0, 'United States', 'California', 'Los Angeles', 'US', 'CA', 'USP1', 34.0522, -118.2437, 8, 0),
 (2, 'Actor', 'Bardot', 'Brigitte', 'F', '1934-09-28', '1315', 0, 'France', 'Paris', 'Paris', 'FR', '75', 'FRA1', 48.8566, 2.3522, 0, -1),
 (3, 'Actor', 'Eastwood', 'Clint', 'H', '1930-05-31', '1735', 0, 'United States', 'California', 'San Francisco', 'US', 'CA', 'USP1', 37.7749, -122.4194, 8, 0),
 (4, 'Actor', 'Ford', 'Harrison', 'H', '1942-07-13', '1200', 1, 'United States', 'Illinois', 'Chicago', 'US', 'IL', 'USC1', 41.8781, -87.6298, 6, -1),
 (5, 'Actor', 'Andress', 'Ursula', 'F', '1936-03-19', '1200', 1, 'Switzerland', '', 'Ostermundigen', 'CH', '', 'CHE1', 46.9560, 7.4870, -1, 0),
 (6, 'Scientist', 'Feynman', 'Richard', 'H', '1918-05-11', '1200', 1, 'United States', 'New York', 'New York', 'US', 'NY', 'USE1', 40.7128, -74.0060, 5, -1),
 (7, 'Scientist', 'Curie', 'Pierre', 'H', '1859-05-15', '1200', 1, 'France', 'Paris', 'Paris', 'FR', '75', 'FRA1', 48.8566, 2.3522, -0.155833, 0),
 (8, 'Scientist', 'Joliot-Curie', 'Irene', 'F', '1897-09-12', '1200', 1, 'France', 'Paris', 'Paris', 'FR', '75', 'FRA1', 48.8566, 2.3522, -0.155833, 0),
 (9, 'Scientist', 'Piaget', 'Jean', 'H', '1896-08-09', '1200', 1, 'Switzerland', '', 'Neuchatel', 'CH', '', 'CHE1', 46.9896, 6.9293, -1, 0);
