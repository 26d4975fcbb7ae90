<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>导出列配置</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    列标题 <input name="name" required> 字段名 <input name="field" required> 字典 <input name="dict" size="10">
    导出 <select name="tpl"><option value="1">是</option><option value="0">否</option></select>
    排序 <input name="sort" size="4"> <button>新增</button>
    <button type="button" onclick="jeee.del('admin/exporter/detail/delete', grid)">删除</button>
    <a href="${rc.contextPath}/admin/exporter/index">返回</a>
</form>
<table class="grid" id="list"></table>
<table class="grid">
    <tr><th colspan="2">校验规则</th><th colspan="2">自动值</th></tr>
    <tr><td colspan="2"><#list checkMap as k, v>${k?html}：${v?html}<#sep>；</#list></td>
        <td colspan="2"><#list autoMap as k, v>${k?html}：${v?html}<#sep>；</#list></td></tr>
</table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var pid = '${(pid!)?js_string}';
var grid = jeee.list({
    url: 'admin/exporter/detailList', params: {pid: pid}, pageSize: -1, table: document.getElementById('list'),
    edit: 'admin/exporter/edit',
    columns: [
        {field: 'name', title: '列标题', edit: true},
        {field: 'field', title: '字段名', edit: true},
        {field: 'dict', title: '字典', edit: true},
        {title: '导出', render: function (row) {
            return '<a href="#" onclick="toggleTpl(\'' + row.id + '\', ' + !!row.tpl + ');return false">' + (row.tpl ? '是' : '否') + '</a>';
        }},
        {field: 'sort', title: '排序', edit: true}
    ]
});
function toggleTpl(id, tpl) {
    jeee.post('admin/exporter/edit', {id: id, field: 'tpl', value: tpl ? 0 : 1}).then(function () { grid.reload(); });
}
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var obj = jeee.formJson(this);
    obj.pid = pid;
    obj.tpl = obj.tpl === '1';
    jeee.postJson('admin/exporter/detail/save', obj).then(function () { e.target.reset(); grid.reload(); });
};
</script>
</body>
</html>
