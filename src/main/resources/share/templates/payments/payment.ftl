<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Receipt for invoice ${invoice.number}</title>
</head>
<body>
<p><b>${business.name!}</b><br/>${business.address!}<br/>${business.city!} ${business.zip!}</p>
<h1>Payment receipt</h1>
<p>Received from <b>${client.name!}</b> on ${payment.date?date}: <b>${payment.amount}</b><br/>
for invoice ${invoice.number} of ${invoice.date?date} (total ${invoice.grandTotal}).<br/>
Reference: ${payment.reference!}</p>
<p>Balance due: ${invoice.balance}</p>
</body>
</html>
