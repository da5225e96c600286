// Page helpers of the social stand-in pages; they call the SDK's bridge (window.Papaya).
function start() {
	// remember that the welcome page was seen, sign in and go home
	Papaya.db_scope_key_value_life_("__setting__", 6, "welcome_page", "1", 0);
	Papaya.autoLogin();
	location.href = "static_home";
}
function showLocalAchievements() {
	// achievements unlocked on the device are listed, handed to the server and then cleared
	var list = JSON.parse(Papaya.getLocalUnlockedAchievement() || "[]");
	var ul = document.getElementById("achievements");
	for (var i = 0; i < list.length; i++) {
		var li = document.createElement("li");
		li.appendChild(document.createTextNode(String(list[i])));
		ul.appendChild(li);
	}
	if (list.length > 0) {
		Papaya.ajaxStart_url_callback_("achievements", "json_unlockachievement?ids=" + list.join(","), 0);
		Papaya.clearLocalUnlockAchievement();
	}
}
