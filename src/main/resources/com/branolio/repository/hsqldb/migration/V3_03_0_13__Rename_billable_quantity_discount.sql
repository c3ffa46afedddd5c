ALTER TABLE task ALTER COLUMN billablequantitydiscountenabled RENAME TO quantitydiscountenabled;
ALTER TABLE task ALTER COLUMN billablequantitydiscounttype RENAME TO quantitydiscounttype;
ALTER TABLE task ALTER COLUMN billablequantitydiscountpercentage RENAME TO quantitydiscountpercentage;
ALTER TABLE task ALTER COLUMN billablequantitydiscountfixed RENAME TO quantitydiscountfixed;
