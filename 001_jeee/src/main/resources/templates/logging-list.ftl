<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>系统日志</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    级别 <select name="levelString">
        <option value="">全部</option>
        <option>ERROR</option>
        <option>WARN</option>
        <option>INFO</option>
        <option>DEBUG</option>
        <option value="access">访问日志</option>
    </select>
    时间 <input name="timestmpBegin" placeholder="yyyy-MM-dd HH:mm:ss"> 至 <input name="timestmpEnd" placeholder="yyyy-MM-dd HH:mm:ss">
    <button>查询</button>
    <button type="button" onclick="delChecked()">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
function time(ms) {
    var d = new Date(ms), p = function (n) { return (n < 10 ? '0' : '') + n; };
    return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes()) + ':' + p(d.getSeconds());
}
var grid = jeee.list({
    url: 'admin/logging/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'eventId', title: '编号'},
        {title: '时间', render: function (row) { return time(row.timestmp); }},
        {field: 'levelString', title: '级别'},
        {field: 'formattedMessage', title: '内容'},
        {title: '堆栈', render: function (row) { return '<a href="${rc.contextPath}/admin/logging/logging/trace?eventId=' + row.eventId + '">查看</a>'; }}
    ]
});
/* 日志的主键是 eventId（行没有 id），按勾选框的行号取 */
function delChecked() {
    var ids = [];
    document.querySelectorAll('#list td input[type=checkbox]').forEach(function (c, i) {
        if (c.checked) { ids.push(grid.rows[i].eventId); }
    });
    if (!ids.length || !confirm('确定删除选中的 ' + ids.length + ' 条?')) { return; }
    jeee.post('admin/logging/delete', {ids: ids.join(',')}).then(function () { grid.reload(); });
}
</script>
</body>
</html>
