<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Projects report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Projects report</h1>
<p>${projectsreport.dateIntervalStart?date} - ${projectsreport.dateIntervalEnd?date}</p>
<#assign projects = projectsreport.filterWithActivity(projectsreport.projects)>
<#if projects?size == 0>
<p>No projects.</p>
<#else>
<table>
<tr><th>Client</th><th>Project</th><th class="amount">Time</th><th class="amount">Tasks</th><th class="amount">Expenses</th><th class="amount">Trips</th><th class="amount">Products</th><th class="amount">Total</th></tr>
<#list projects as project>
<tr><td>${project.client.name!}</td><td>${project.name!}</td><td class="amount">${projectsreport.calculateElapsedTimeAsHour(project)}</td><td class="amount">${projectsreport.calculateTasksTotal(project)}</td><td class="amount">${projectsreport.calculateExpensesTotal(project)}</td><td class="amount">${projectsreport.calculateTripsTotal(project)}</td><td class="amount">${projectsreport.calculateProductsTotal(project)}</td><td class="amount">${projectsreport.calculateTotal(project)}</td></tr>
</#list>
<tr><td colspan="2"><b>Total</b></td><td class="amount"><b>${projectsreport.calculateElapsedTimeAsHour(projects)}</b></td><td colspan="4"></td><td class="amount"><b>${projectsreport.calculateTotal(projects)}</b></td></tr>
</table>
</#if>
</body>
</html>
