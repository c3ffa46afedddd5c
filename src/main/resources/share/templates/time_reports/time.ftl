<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Time report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Time report</h1>
<p>${timereport.dateIntervalStart?date} - ${timereport.dateIntervalEnd?date}</p>
<#assign entries = timereport.timeEntries>
<#if entries?size == 0>
<p>No time entries.</p>
<#else>
<table>
<tr><th>Date</th><th>Client</th><th>Project</th><th>Task</th><th>Description</th><th class="amount">Time</th></tr>
<#list entries as entry>
<tr><td>${entry.date?date}</td><td>${entry.task.project.client.name!}</td><td>${entry.task.project.name!}</td><td>${entry.task.name!}</td><td>${entry.description!}</td><td class="amount">${entry.elapsedTimeAsHour}</td></tr>
</#list>
<tr><td colspan="5"><b>Total ${timereport.calculateTotal(entries)}</b></td><td class="amount"><b>${timereport.calculateElapsedTimeAsHour(entries)}</b></td></tr>
</table>
</#if>
</body>
</html>
