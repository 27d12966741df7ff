-- Seed of SuperHypnotist.db (util/dbhelp/DBHelper4SuperHypnotist): FAQ entries read by AboutFAQActivity.
-- pid 0: about sleep, pid 1: about binaural beats. content is HTML shown in a web page.

CREATE TABLE SuperHypnotist_en (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, content TEXT);

CREATE TABLE SuperHypnotist_zh_CN (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, content TEXT);

INSERT INTO SuperHypnotist_en (pid, title, content) VALUES (0, 'How much sleep do I need?', '<P><FONT color=#ffffff>Most adults need seven to nine hours of sleep a night. Children and teenagers need more.</FONT></P>');
INSERT INTO SuperHypnotist_en (pid, title, content) VALUES (0, 'Why do I wake up tired?', '<P><FONT color=#ffffff>Waking up in deep sleep, going to bed at changing times and noise in the room can all leave you tired in the morning.</FONT></P>');
INSERT INTO SuperHypnotist_en (pid, title, content) VALUES (1, 'What are binaural beats?', '<P><FONT color=#ffffff>Two tones of slightly different pitch, one for each ear. The brain hears a beat at the difference of the two pitches.</FONT></P>');
INSERT INTO SuperHypnotist_en (pid, title, content) VALUES (1, 'Do I need headphones?', '<P><FONT color=#ffffff>Yes. Each ear must hear only its own tone, so binaural beats work only with headphones.</FONT></P>');

INSERT INTO SuperHypnotist_zh_CN (pid, title, content) VALUES (0, '我需要睡多久？', '<P><FONT color=#ffffff>大多数成年人每晚需要七到九小时的睡眠，儿童和青少年需要更多。</FONT></P>');
INSERT INTO SuperHypnotist_zh_CN (pid, title, content) VALUES (0, '为什么醒来还是很累？', '<P><FONT color=#ffffff>在深睡中被叫醒、作息不规律和卧室噪音都会让人早上感到疲倦。</FONT></P>');
INSERT INTO SuperHypnotist_zh_CN (pid, title, content) VALUES (1, '什么是双耳节拍？', '<P><FONT color=#ffffff>左右耳分别听到频率略有不同的两个声音，大脑会听到频率差形成的节拍。</FONT></P>');
INSERT INTO SuperHypnotist_zh_CN (pid, title, content) VALUES (1, '需要戴耳机吗？', '<P><FONT color=#ffffff>需要。每只耳朵只能听到各自的声音，所以双耳节拍要用耳机收听。</FONT></P>');
