-- seconds billed instead of the elapsed time; null bills the elapsed time
ALTER TABLE timeentry ADD COLUMN explicitbillingtime INTEGER;
