<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>批量设置密码</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>批量设置密码</h3>
<form id="form">
    <input type="hidden" name="userIds" value="${userIds!?html}">
    <p><label>新密码 <input type="password" name="newPassword" required></label>（6到20位）</p>
    <p><label>确认新密码 <input type="password" name="newPassword2" required></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/user/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.post('admin/user/modify/user/batchUpdateUsersPwd', jeee.formJson(this)).then(function (json) {
        alert(json.msg);
        location.href = '${rc.contextPath}/admin/user/index';
    });
};
</script>
</body>
</html>
