<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Sales report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Sales report</h1>
<p>${salesreport.dateIntervalStart?date} - ${salesreport.dateIntervalEnd?date}</p>
<#assign invoices = salesreport.invoices>
<#if invoices?size == 0>
<p>No invoices.</p>
<#else>
<table>
<tr><th>Date</th><th>Number</th><th>Client</th><th class="amount">Total</th><th class="amount">Taxes</th><th class="amount">Paid</th><th class="amount">Balance</th></tr>
<#list invoices as invoice>
<tr><td>${invoice.date?date}</td><td>${invoice.number!}</td><td>${invoice.client.name!}</td><td class="amount">${invoice.total}</td><td class="amount">${invoice.taxesTotal}</td><td class="amount">${invoice.paymentsTotal}</td><td class="amount">${invoice.balance}</td></tr>
</#list>
<tr><td colspan="3"><b>Total</b></td><td class="amount"><b>${salesreport.calculateTotal(invoices)}</b></td><td class="amount"><b>${salesreport.calculateTaxesTotal(invoices)}</b></td><td class="amount"><b>${salesreport.calculatePaymentsTotal(invoices)}</b></td><td class="amount"><b>${salesreport.calculateBalance(invoices)}</b></td></tr>
</table>
</#if>
</body>
</html>
