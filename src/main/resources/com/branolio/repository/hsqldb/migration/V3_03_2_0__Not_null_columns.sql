UPDATE timeentry SET date = 0 WHERE date IS NULL;
ALTER TABLE timeentry ALTER COLUMN date SET NOT NULL;
