-- billing rounds to seconds: explicit billable times stored in minutes become seconds
UPDATE timeentry SET explicitbillabletime = explicitbillabletime * 60 WHERE explicitbillabletime IS NOT NULL;
