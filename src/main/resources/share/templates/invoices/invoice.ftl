<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Invoice ${invoice.number}</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b><br/>${business.address!}<br/>${business.city!} ${business.state!} ${business.zip!}<br/>${business.email!}<br/>${business.taxNumber!}</p>
<h1>Invoice ${invoice.number}</h1>
<p>Date: ${invoice.date?date}<br/>Due date: ${invoice.dueDate?date}<br/>Reference: ${invoice.reference!}</p>
<p>Bill to:<br/><b>${client.name!}</b><br/>${client.attention!}<br/>${client.address!}<br/>${client.city!} ${client.state!} ${client.zip!}<br/>${client.taxNumber!}</p>
<table>
<tr><th>Item</th><th>Description</th><th class="amount">Quantity</th><th class="amount">Price</th><th class="amount">Amount</th></tr>
<#list invoice.items as item>
<tr><td>${item.name!}</td><td>${item.description!}</td><td class="amount">${item.quantity} ${item.unitOfMeasure!}</td><td class="amount">${item.price}</td><td class="amount">${item.total}</td></tr>
</#list>
</table>
<table>
<tr><td>Subtotal</td><td class="amount">${invoice.regularTotal}</td></tr>
<#if invoice.totalDiscounted>
<tr><td>Discount ${invoice.totalDiscount}</td><td class="amount">${invoice.total}</td></tr>
</#if>
<#list invoice.taxes as tax>
<tr><td>${tax.name}</td><td class="amount">${invoice.getTaxTotal(tax)}</td></tr>
</#list>
<tr><td><b>Total</b></td><td class="amount"><b>${invoice.grandTotal}</b></td></tr>
<tr><td>Paid</td><td class="amount">${invoice.paymentsTotal}</td></tr>
<tr><td><b>Balance due</b></td><td class="amount"><b>${invoice.balance}</b></td></tr>
</table>
<p>${invoice.notes!}</p>
</body>
</html>
