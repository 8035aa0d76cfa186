-- XMPP server setup for the tests and the start: the app sends <tsmedia xmlns=""> and looks it up in
-- the stream's namespace (jabber:client) on receipt, so a message's children lose an empty xmlns here.
local function inherit(event)
	for _, tag in ipairs(event.stanza.tags) do
		if tag.attr.xmlns == "" then tag.attr.xmlns = nil; end
	end
end
module:hook("pre-message/bare", inherit, 1);
module:hook("pre-message/full", inherit, 1);
module:hook("pre-message/host", inherit, 1);
