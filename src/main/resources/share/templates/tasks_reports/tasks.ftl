<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Tasks report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Tasks report</h1>
<p>${tasksreport.dateIntervalStart?date} - ${tasksreport.dateIntervalEnd?date}</p>
<#assign tasks = tasksreport.filterWithTimeOrMoney(tasksreport.tasks)>
<#if tasks?size == 0>
<p>No tasks.</p>
<#else>
<table>
<tr><th>Client</th><th>Project</th><th>Task</th><th class="amount">Time</th><th class="amount">Uninvoiced</th><th class="amount">Invoiced</th><th class="amount">Total</th></tr>
<#list tasks as task>
<tr><td>${task.project.client.name!}</td><td>${task.project.name!}</td><td>${task.name!}</td><td class="amount">${tasksreport.calculateElapsedTimeAsHour(task)}</td><td class="amount">${tasksreport.calculateUninvoicedTotal(task)}</td><td class="amount">${tasksreport.calculateInvoicedTotal(task)}</td><td class="amount">${tasksreport.calculateTotal(task)}</td></tr>
</#list>
<tr><td colspan="3"><b>Total</b></td><td class="amount"><b>${tasksreport.calculateElapsedTimeAsHour(tasks)}</b></td><td class="amount"><b>${tasksreport.calculateUninvoicedTotal(tasks)}</b></td><td class="amount"><b>${tasksreport.calculateInvoicedTotal(tasks)}</b></td><td class="amount"><b>${tasksreport.calculateTotal(tasks)}</b></td></tr>
</table>
</#if>
</body>
</html>
