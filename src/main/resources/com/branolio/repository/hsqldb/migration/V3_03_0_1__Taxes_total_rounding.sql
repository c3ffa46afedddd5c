ALTER TABLE business ADD COLUMN taxestotalroundingmode VARCHAR(255) DEFAULT 'HALF_UP';
ALTER TABLE invoice ADD COLUMN taxestotalroundingmode VARCHAR(255) DEFAULT 'HALF_UP';
