<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>异常堆栈</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>日志编号 ${(eventId!)?html} <a href="${rc.contextPath}/admin/logging/index">返回</a></p>
<pre id="trace"></pre>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
jeee.get('admin/logging/listByEventId', {eventId: '${(eventId!)?js_string}'}).then(function (json) {
    document.getElementById('trace').textContent = json.data.length
        ? json.data.map(function (row) { return row.traceLine; }).join('\n') : '没有堆栈';
});
</script>
</body>
</html>
