<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>导出配置</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    关键字 <input name="key"> 名称 <input name="where.like.name"> <button>查询</button>
    <a href="${rc.contextPath}/admin/exporter/form">新增</a>
    <a href="${rc.contextPath}/admin/exporter/uploadform">上传</a>
    <button type="button" onclick="jeee.del('admin/exporter/delete', grid)">删除</button>
</form>
<p>导出条件（可选，如 name=张三&amp;sort=1） <input id="cond" size="40"></p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
function exportXls(key) {
    var cond = document.getElementById('cond').value.trim();
    location.href = '${rc.contextPath}/admin/exporter/exportXls?tag=' + encodeURIComponent(key) + (cond ? '&' + cond : '');
}
var grid = jeee.list({
    url: 'admin/exporter/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'key', title: '关键字'},
        {field: 'name', title: '名称'},
        {field: 'table', title: '数据表'},
        {title: '操作', render: function (row) {
            var key = encodeURIComponent(row.key || '');
            return '<a href="${rc.contextPath}/admin/exporter/form?id=' + row.id + '">编辑</a> '
                + '<a href="${rc.contextPath}/admin/exporter/detail?pid=' + row.id + '">列配置</a> '
                + '<a href="${rc.contextPath}/admin/exporter/downloadTpl?id=' + row.id + '">模板</a> '
                + '<a href="${rc.contextPath}/admin/exporter/downloadTplByKey?key=' + key + '">模板(按关键字)</a> '
                + '<a href="#" data-key="' + jeee.text(row.key) + '" onclick="exportXls(this.dataset.key);return false">导出</a>';
        }}
    ]
});
</script>
</body>
</html>
