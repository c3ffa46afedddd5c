<#ftl output_format="HTML"><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>Trips report</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 10pt; }
table { width: 100%; border-collapse: collapse; }
th, td { border-bottom: 1px solid #999; padding: 3px; text-align: left; }
td.amount, th.amount { text-align: right; }
</style>
</head>
<body>
<p><b>${business.name!}</b></p>
<h1>Trips report</h1>
<p>${tripsreport.dateIntervalStart?date} - ${tripsreport.dateIntervalEnd?date}</p>
<#assign trips = tripsreport.trips>
<#if trips?size == 0>
<p>No trips.</p>
<#else>
<table>
<tr><th>Date</th><th>Client</th><th>Project</th><th>Description</th><th>From</th><th>To</th><th class="amount">Distance</th><th class="amount">Total</th></tr>
<#list trips as trip>
<tr><td>${trip.startTime?date}</td><td>${trip.project.client.name!}</td><td>${trip.project.name!}</td><td>${trip.description!}</td><td>${trip.startLocation!}</td><td>${trip.endLocation!}</td><td class="amount">${trip.distance}</td><td class="amount">${trip.total}</td></tr>
</#list>
<tr><td colspan="6"><b>Total</b></td><td class="amount"><b>${tripsreport.calculateDistance(trips)}</b></td><td class="amount"><b>${tripsreport.calculateTotal(trips)}</b></td></tr>
</table>
</#if>
</body>
</html>
