-- Source of src/main/assets/databases/staticdata.db, the airlines and airports that
-- StaticDataClient reads (through SQLiteAssetHelper, version 2). Rebuild the file with:
--   rm -f src/main/assets/databases/staticdata.db
--   sqlite3 src/main/assets/databases/staticdata.db < src/main/sql/staticdata.sql
PRAGMA page_size = 1024;
PRAGMA user_version = 2;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE airlines (id INTEGER PRIMARY KEY, iata TEXT, icao TEXT, name TEXT);
INSERT INTO airlines (iata, icao, name) VALUES
  ('QF', 'QFA', 'Qantas'),
  ('VA', 'VOZ', 'Virgin Australia'),
  ('JQ', 'JST', 'Jetstar Airways'),
  ('ZL', 'RXA', 'Regional Express'),
  ('QQ', 'UTY', 'Alliance Airlines'),
  ('SQ', 'SIA', 'Singapore Airlines'),
  ('TR', 'TGW', 'Scoot'),
  ('3K', 'JSA', 'Jetstar Asia'),
  ('EK', 'UAE', 'Emirates'),
  ('QR', 'QTR', 'Qatar Airways'),
  ('EY', 'ETD', 'Etihad Airways'),
  ('CX', 'CPA', 'Cathay Pacific'),
  ('MH', 'MAS', 'Malaysia Airlines'),
  ('OD', 'MXD', 'Batik Air Malaysia'),
  ('AK', 'AXM', 'AirAsia'),
  ('D7', 'XAX', 'AirAsia X'),
  ('QZ', 'AWQ', 'Indonesia AirAsia'),
  ('FD', 'AIQ', 'Thai AirAsia'),
  ('TG', 'THA', 'Thai Airways International'),
  ('VN', 'HVN', 'Vietnam Airlines'),
  ('NH', 'ANA', 'All Nippon Airways'),
  ('CZ', 'CSN', 'China Southern Airlines'),
  ('AI', 'AIC', 'Air India'),
  ('UL', 'ALK', 'SriLankan Airlines'),
  ('NZ', 'ANZ', 'Air New Zealand'),
  ('SA', 'SAA', 'South African Airways'),
  ('MK', 'MAU', 'Air Mauritius'),
  ('BA', 'BAW', 'British Airways');

CREATE TABLE airports (id INTEGER PRIMARY KEY, iata TEXT, icao TEXT, name TEXT, city TEXT,
  cityCode TEXT, countryCode TEXT, countryName TEXT, regionName TEXT, timezoneName TEXT,
  utcOffset REAL, latitude REAL, longitude REAL);
INSERT INTO airports (iata, icao, name, city, cityCode, countryCode, countryName, regionName,
  timezoneName, utcOffset, latitude, longitude) VALUES
  ('PER', 'YPPH', 'Perth Airport', 'Perth', 'PER', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -31.940278, 115.966944),
  ('SYD', 'YSSY', 'Sydney Kingsford Smith Airport', 'Sydney', 'SYD', 'AU', 'Australia', 'Oceania', 'Australia/Sydney', 10, -33.946111, 151.177222),
  ('MEL', 'YMML', 'Melbourne Airport', 'Melbourne', 'MEL', 'AU', 'Australia', 'Oceania', 'Australia/Melbourne', 10, -37.673333, 144.843333),
  ('BNE', 'YBBN', 'Brisbane Airport', 'Brisbane', 'BNE', 'AU', 'Australia', 'Oceania', 'Australia/Brisbane', 10, -27.383333, 153.118056),
  ('ADL', 'YPAD', 'Adelaide Airport', 'Adelaide', 'ADL', 'AU', 'Australia', 'Oceania', 'Australia/Adelaide', 9.5, -34.945, 138.530556),
  ('DRW', 'YPDN', 'Darwin International Airport', 'Darwin', 'DRW', 'AU', 'Australia', 'Oceania', 'Australia/Darwin', 9.5, -12.414722, 130.876667),
  ('CBR', 'YSCB', 'Canberra Airport', 'Canberra', 'CBR', 'AU', 'Australia', 'Oceania', 'Australia/Sydney', 10, -35.306944, 149.195),
  ('HBA', 'YMHB', 'Hobart International Airport', 'Hobart', 'HBA', 'AU', 'Australia', 'Oceania', 'Australia/Hobart', 10, -42.836111, 147.510278),
  ('OOL', 'YBCG', 'Gold Coast Airport', 'Gold Coast', 'OOL', 'AU', 'Australia', 'Oceania', 'Australia/Brisbane', 10, -28.164444, 153.504722),
  ('CNS', 'YBCS', 'Cairns Airport', 'Cairns', 'CNS', 'AU', 'Australia', 'Oceania', 'Australia/Brisbane', 10, -16.885833, 145.755278),
  ('KTA', 'YPKA', 'Karratha Airport', 'Karratha', 'KTA', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -20.712222, 116.773333),
  ('PHE', 'YPPD', 'Port Hedland International Airport', 'Port Hedland', 'PHE', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -20.377778, 118.626389),
  ('BME', 'YBRM', 'Broome International Airport', 'Broome', 'BME', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -17.944722, 122.232778),
  ('KGI', 'YPKG', 'Kalgoorlie-Boulder Airport', 'Kalgoorlie', 'KGI', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -30.789444, 121.461667),
  ('GET', 'YGEL', 'Geraldton Airport', 'Geraldton', 'GET', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -28.796111, 114.7075),
  ('ALH', 'YABA', 'Albany Airport', 'Albany', 'ALH', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -34.943333, 117.809167),
  ('EPR', 'YESP', 'Esperance Airport', 'Esperance', 'EPR', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -33.684444, 121.822778),
  ('KNX', 'YPKU', 'East Kimberley Regional Airport', 'Kununurra', 'KNX', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -15.778056, 128.7075),
  ('LEA', 'YPLM', 'Learmonth Airport', 'Exmouth', 'LEA', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -22.235556, 114.088611),
  ('ZNE', 'YNWN', 'Newman Airport', 'Newman', 'ZNE', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -23.417778, 119.803056),
  ('PBO', 'YPBO', 'Paraburdoo Airport', 'Paraburdoo', 'PBO', 'AU', 'Australia', 'Oceania', 'Australia/Perth', 8, -23.171111, 117.745278),
  ('XCH', 'YPXM', 'Christmas Island Airport', 'Christmas Island', 'XCH', 'CX', 'Christmas Island', 'Oceania', 'Indian/Christmas', 7, -10.450556, 105.690278),
  ('AKL', 'NZAA', 'Auckland Airport', 'Auckland', 'AKL', 'NZ', 'New Zealand', 'Oceania', 'Pacific/Auckland', 12, -37.008056, 174.791667),
  ('SIN', 'WSSS', 'Singapore Changi Airport', 'Singapore', 'SIN', 'SG', 'Singapore', 'Asia', 'Asia/Singapore', 8, 1.359167, 103.989444),
  ('KUL', 'WMKK', 'Kuala Lumpur International Airport', 'Kuala Lumpur', 'KUL', 'MY', 'Malaysia', 'Asia', 'Asia/Kuala_Lumpur', 8, 2.745578, 101.709917),
  ('DPS', 'WADD', 'Ngurah Rai International Airport', 'Denpasar', 'DPS', 'ID', 'Indonesia', 'Asia', 'Asia/Makassar', 8, -8.748169, 115.167172),
  ('CGK', 'WIII', 'Soekarno-Hatta International Airport', 'Jakarta', 'JKT', 'ID', 'Indonesia', 'Asia', 'Asia/Jakarta', 7, -6.125567, 106.655897),
  ('BKK', 'VTBS', 'Suvarnabhumi Airport', 'Bangkok', 'BKK', 'TH', 'Thailand', 'Asia', 'Asia/Bangkok', 7, 13.69, 100.750112),
  ('DMK', 'VTBD', 'Don Mueang International Airport', 'Bangkok', 'BKK', 'TH', 'Thailand', 'Asia', 'Asia/Bangkok', 7, 13.912583, 100.60675),
  ('SGN', 'VVTS', 'Tan Son Nhat International Airport', 'Ho Chi Minh City', 'SGN', 'VN', 'Vietnam', 'Asia', 'Asia/Ho_Chi_Minh', 7, 10.818797, 106.651856),
  ('HKG', 'VHHH', 'Hong Kong International Airport', 'Hong Kong', 'HKG', 'HK', 'Hong Kong', 'Asia', 'Asia/Hong_Kong', 8, 22.308919, 113.914603),
  ('CAN', 'ZGGG', 'Guangzhou Baiyun International Airport', 'Guangzhou', 'CAN', 'CN', 'China', 'Asia', 'Asia/Shanghai', 8, 23.392436, 113.298786),
  ('NRT', 'RJAA', 'Narita International Airport', 'Tokyo', 'TYO', 'JP', 'Japan', 'Asia', 'Asia/Tokyo', 9, 35.764722, 140.386389),
  ('DEL', 'VIDP', 'Indira Gandhi International Airport', 'Delhi', 'DEL', 'IN', 'India', 'Asia', 'Asia/Kolkata', 5.5, 28.568611, 77.112222),
  ('CMB', 'VCBI', 'Bandaranaike International Airport', 'Colombo', 'CMB', 'LK', 'Sri Lanka', 'Asia', 'Asia/Colombo', 5.5, 7.180756, 79.884117),
  ('DXB', 'OMDB', 'Dubai International Airport', 'Dubai', 'DXB', 'AE', 'United Arab Emirates', 'Middle-East', 'Asia/Dubai', 4, 25.252778, 55.364444),
  ('AUH', 'OMAA', 'Zayed International Airport', 'Abu Dhabi', 'AUH', 'AE', 'United Arab Emirates', 'Middle-East', 'Asia/Dubai', 4, 24.433, 54.651),
  ('DOH', 'OTHH', 'Hamad International Airport', 'Doha', 'DOH', 'QA', 'Qatar', 'Middle-East', 'Asia/Qatar', 3, 25.273056, 51.608056),
  ('JNB', 'FAOR', 'O. R. Tambo International Airport', 'Johannesburg', 'JNB', 'ZA', 'South Africa', 'Africa', 'Africa/Johannesburg', 2, -26.133694, 28.242317),
  ('MRU', 'FIMP', 'Sir Seewoosagur Ramgoolam International Airport', 'Mauritius', 'MRU', 'MU', 'Mauritius', 'Africa', 'Indian/Mauritius', 4, -20.430235, 57.6836),
  ('LHR', 'EGLL', 'London Heathrow Airport', 'London', 'LON', 'GB', 'United Kingdom', 'Europe', 'Europe/London', 0, 51.4775, -0.461389);

-- Full-text indexes: id is the rowid of the row in the base table, content the words a search
-- may start.
CREATE VIRTUAL TABLE airlinesearch USING fts4(id, content);
INSERT INTO airlinesearch (id, content) SELECT id, iata || ' ' || icao || ' ' || name FROM airlines;

CREATE VIRTUAL TABLE airportsearch USING fts4(id, content);
INSERT INTO airportsearch (id, content)
  SELECT id, iata || ' ' || icao || ' ' || name || ' ' || city || ' ' || cityCode || ' ' || countryName
  FROM airports;

VACUUM;
