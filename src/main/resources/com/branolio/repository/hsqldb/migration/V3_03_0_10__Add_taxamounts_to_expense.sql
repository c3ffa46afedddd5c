ALTER TABLE expense ADD COLUMN taxamountstaxgroupid BIGINT;
ALTER TABLE expense ADD CONSTRAINT fk_expense_taxamountstaxgroupid FOREIGN KEY (taxamountstaxgroupid) REFERENCES taxgroup(taxgroupid);
CREATE TABLE taxamount(expenseid BIGINT NOT NULL, taxid BIGINT, amount NUMERIC(19,6), amountcurrency VARCHAR(3),
CONSTRAINT fk_taxamount_expenseid FOREIGN KEY (expenseid) REFERENCES expense(expenseid),
CONSTRAINT fk_taxamount_taxid FOREIGN KEY (taxid) REFERENCES tax(taxid));
