<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>部门管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> 编码 <input name="code">
    机构 <select name="instId" id="instId"><option value=""></option></select>
    <button>查询</button>
    <a href="${rc.contextPath}/admin/depart/form">新增</a>
    <button type="button" onclick="jeee.del('admin/depart/delete', grid)">删除</button>
    <a href="${rc.contextPath}/admin/depart/importPage">导入</a>
    <button type="button" onclick="exportXls()">导出</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var root = '${rc.contextPath}/', instList = ${instList!"[]"}, instNames = {};
instList.forEach(function (inst) {
    instNames[inst.id] = inst.name;
    document.getElementById('instId').add(new Option(inst.name, inst.id));
});

/* admin/depart/page?isDepartListFtl=yes 返回全部部门（含停用的），按名称查询时带上上下级 */
var grid = jeee.list({
    url: 'admin/depart/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    params: {isDepartListFtl: 'yes'}, pageSize: -1, edit: 'admin/depart/edit',
    columns: [
        {field: 'code', title: '编码', edit: true},
        {field: 'name', title: '名称', edit: true},
        {title: '上级', render: function (row) {
            var p = grid.rows.filter(function (d) { return d.id === row.pid; })[0];
            return jeee.text(p ? p.name : '');
        }},
        {title: '机构', render: function (row) { return jeee.text(instNames[row.instId]); }},
        {field: 'type', title: '科室属性'},
        {field: 'level', title: '科室级别'},
        {field: 'departStatus', title: '状态(0正常)', edit: true},
        {field: 'sort', title: '排序', edit: true},
        {title: '操作', render: function (row) {
            return '<a href="' + root + 'admin/depart/form?id=' + row.id + '">编辑</a>'
                + ' <a href="' + root + 'admin/depart/form?pid=' + row.id + '">添加下级</a>'
                + ' <a href="' + root + 'admin/user/departUser?id=' + row.id + '">人员</a>';
        }}
    ]
});

/* 导出：与列表同样的查询条件 */
function exportXls() {
    var params = new URLSearchParams(Object.assign({isDepartListFtl: 'yes'}, jeee.formJson(document.getElementById('filter'))));
    location.href = root + 'admin/depart/export?' + params;
}
</script>
</body>
</html>
