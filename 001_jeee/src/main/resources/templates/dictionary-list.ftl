<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据字典</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    标识 <input name="where.like.key"> <button>查询</button>
    <a href="${rc.contextPath}/admin/dictionary/form">新增</a>
    <button type="button" onclick="jeee.del('admin/dictionary/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/dictionary/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/dictionary/edit',
    columns: [
        {field: 'key', title: '标识', edit: true},
        {title: '操作', render: function (row) {
            return '<a href="${rc.contextPath}/admin/dictionary/dictoption/index?pid=' + row.id + '">选项</a> '
                + '<a href="${rc.contextPath}/admin/dictionary/form?id=' + row.id + '">编辑</a>';
        }}
    ]
});
</script>
</body>
</html>
