<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>字典选项</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="pid" value="${pid!?html}">
    名称 <input name="name" required> 值 <input name="value" required> 排序 <input name="sort" size="4">
    <button>新增</button>
    <button type="button" onclick="jeee.del('admin/dictionary/delete/option', grid)">删除</button>
    <a href="${rc.contextPath}/admin/dictionary/index">返回</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/dictionary/list/option', table: document.getElementById('list'), params: {pid: '${pid!?js_string}'},
    edit: 'admin/dictionary/edit/option',
    columns: [
        {field: 'name', title: '名称', edit: true},
        {field: 'value', title: '值', edit: true},
        {field: 'sort', title: '排序', edit: true}
    ]
});
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var form = this;
    jeee.postJson('admin/dictionary/save/option', jeee.formJson(form)).then(function () {
        form.reset();
        grid.reload();
    });
};
</script>
</body>
</html>
