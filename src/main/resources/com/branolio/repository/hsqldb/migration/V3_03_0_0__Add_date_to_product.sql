-- the date of a product, in milliseconds like the other dates
ALTER TABLE product ADD COLUMN date BIGINT DEFAULT 0 NOT NULL;
