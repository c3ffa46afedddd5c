ALTER TABLE client ADD COLUMN legalname VARCHAR(255);
UPDATE client SET legalname = name;
