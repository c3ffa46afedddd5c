ALTER TABLE timeentry ALTER COLUMN explicitbillingtime RENAME TO explicitbillabletime;
