-- XMPP server setup for the tests and the start: XEP-0013 offline message retrieval. The app fetches
-- and removes its offline messages before its first presence (XmppManager.getOfflineMsg) and drops
-- the delayed ones that mod_offline would flood at that presence.
local st = require "util.stanza";
local datetime = require "util.datetime";
local xmlns = "http://jabber.org/protocol/offline";
local store = module:open_store("offline", "archive");
module:add_feature(xmlns);

module:hook("iq/self/"..xmlns..":offline", function(event)
	local origin, stanza = event.origin, event.stanza;
	local offline = stanza.tags[1];
	if offline:get_child("fetch") then
		for id, msg, when in store:find(origin.username) or function() end do
			msg:tag("delay", { xmlns = "urn:xmpp:delay", from = origin.host, stamp = datetime.datetime(when) }):up();
			origin.send(msg:tag("offline", { xmlns = xmlns }):tag("item", { node = id }):up():up());
		end
	end
	for item in offline:childtags("item") do
		if item.attr.action == "remove" then store:delete(origin.username, { key = item.attr.node }); end
	end
	origin.send(st.reply(stanza));
	return true;
end);
