<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>用户管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    用户名 <input name="username"> 姓名 <input name="realname"> 部门 <input name="departName"> <button>查询</button>
    <a href="${rc.contextPath}/admin/user/form">新增</a>
    <button type="button" onclick="jeee.del('admin/user/delete', grid)">删除</button>
    <button type="button" onclick="batchPassword()">批量设置密码</button>
    <button type="button" onclick="resetAll()">全部重置为初始密码</button>
</form>
<p>手签图片（文件名：用户名-姓名.扩展名） <input type="file" id="pictures" multiple accept="image/*">
    <button type="button" onclick="upload()">批量上传</button>
    <a href="${rc.contextPath}/admin/user/downloadAllSignaturePicture">下载全部手签图片</a>
    <span id="uploadMsg" class="msg"></span></p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script src="${rc.contextPath}/js/dict?dict=dict_depart"></script>
<script>
var root = '${rc.contextPath}/';
var grid = jeee.list({
    url: 'admin/user/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/user/edit',
    columns: [
        {field: 'username', title: '用户名'},
        {field: 'realname', title: '姓名', edit: true},
        {title: '部门', render: function (row) { return jeee.text(dict_depart[row.departId]); }},
        {field: 'roleName', title: '角色'},
        {title: '操作', render: function (row) {
            return '<a href="' + root + 'admin/user/form?id=' + row.id + '">编辑</a>'
                + ' <a href="' + root + 'admin/user/password/user?userId=' + row.id + '">设置密码</a>'
                + ' <a href="#" onclick="return viewPassword(\'' + row.id + '\')">查看密码</a>'
                + ' <a href="#" onclick="return roles(\'' + row.id + '\')">角色</a>'
                + ' <a href="' + root + 'admin/user/userRoleDepart?checked=true&userId=' + row.id + '">角色部门</a>';
        }}
    ]
});

function viewPassword(userId) {
    jeee.post('admin/user/view/password', {userId: userId}).then(function (json) { alert('密码：' + json.data); });
    return false;
}

/* 角色树选择后提交 admin/role/edit/user：userId、roleIds[] */
function roles(userId) {
    window.treeSelected = function (nodes) {
        var params = [['userId', userId]];
        nodes.forEach(function (n) { params.push(['roleIds[]', n.id]); });
        return jeee.post('admin/role/edit/user', params).then(function () { grid.reload(); });
    };
    window.open(root + 'admin/role/treeSelect?checked=true&url=admin/role/treeData&userId=' + userId, 'select', 'width=520,height=640');
    return false;
}

function batchPassword() {
    var ids = grid.checked();
    if (!ids.length) { alert('请勾选用户'); return; }
    location.href = root + 'admin/user/passwords/user?userIds=' + ids.join(',');
}

function resetAll() {
    if (confirm('把全部用户的密码重置为初始密码?')) {
        jeee.post('admin/user/modify/user/batchUpdateUserPwd').then(function (json) { alert(json.msg); });
    }
}

/* 每个文件一次请求 */
function upload() {
    var files = document.getElementById('pictures').files, msg = [], done = Promise.resolve();
    Array.prototype.forEach.call(files, function (file) {
        done = done.then(function () {
            var form = new FormData();
            form.append('file', file);
            return jeee.fetch('admin/user/batchUpload', {method: 'POST', body: form}).then(function (json) {
                msg.push(json.msg === 'win' ? file.name + ' 上传成功' : json.msg + json.data.errorName);
            });
        });
    });
    done.then(function () { document.getElementById('uploadMsg').textContent = msg.join('；'); grid.reload(); });
}
</script>
</body>
</html>
