ALTER TABLE expense ADD COLUMN reimbursementstatus VARCHAR(255);
ALTER TABLE expense ADD COLUMN reimbursementdate TIMESTAMP;
