<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Expenses report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Expenses report</h1>
<p>${expensesreport.dateIntervalStart?date} - ${expensesreport.dateIntervalEnd?date}</p>
<#assign expenses = expensesreport.expenses>
<#if expenses?size == 0>
<p>No expenses.</p>
<#else>
<table>
<tr><th>Date</th><th>Client</th><th>Project</th><th>Category</th><th>Description</th><th class="amount">Amount</th><th class="amount">Total</th></tr>
<#list expenses as expense>
<tr><td>${expense.date?date}</td><td>${expense.project.client.name!}</td><td>${expense.project.name!}</td><td><#if expense.category??>${expense.category.name!}</#if></td><td>${expense.description!}</td><td class="amount">${expense.amount}</td><td class="amount">${expense.total}</td></tr>
</#list>
<tr><td colspan="5"><b>Total</b></td><td class="amount"><b>${expensesreport.calculateAmount(expenses)}</b></td><td class="amount"><b>${expensesreport.calculateTotal(expenses)}</b></td></tr>
</table>
</#if>
</body>
</html>
