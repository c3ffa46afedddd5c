-- the billable units of a task become its units
ALTER TABLE task ALTER COLUMN billableunits RENAME TO units;
