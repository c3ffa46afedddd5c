ALTER TABLE item ADD COLUMN taxgroupenabled BOOLEAN DEFAULT FALSE NOT NULL;
ALTER TABLE item ADD COLUMN taxgroupid BIGINT;
ALTER TABLE item ADD CONSTRAINT fk_item_taxgroupid FOREIGN KEY (taxgroupid) REFERENCES taxgroup(taxgroupid);
ALTER TABLE task ADD COLUMN taxgroupenabled BOOLEAN DEFAULT FALSE NOT NULL;
ALTER TABLE task ADD COLUMN taxgroupid BIGINT;
ALTER TABLE task ADD CONSTRAINT fk_task_taxgroupid FOREIGN KEY (taxgroupid) REFERENCES taxgroup(taxgroupid);
ALTER TABLE product ADD COLUMN taxgroupenabled BOOLEAN DEFAULT FALSE NOT NULL;
ALTER TABLE product ADD COLUMN taxgroupid BIGINT;
ALTER TABLE product ADD CONSTRAINT fk_product_taxgroupid FOREIGN KEY (taxgroupid) REFERENCES taxgroup(taxgroupid);
