-- The word look-up dictionary shipped as asset cambridge_en2zh.db (built by android/prepare.sh with sqlite3).
-- entry_id is the Tokenizer's key form: lower case, apostrophes between letters turned into '-'; extra senses of a
-- word go in rows <id>_1 .. <id>_4. definition is a JSON array of {"pos", "zh"}. Irregular forms are in the
-- inflection table (inflected_id -> entry_id); regular suffixed forms are found by WordQueryTask's suffix rules.
CREATE TABLE cambridge_en2zh (entry_id TEXT NOT NULL, entry TEXT, us_phonetic_symbol TEXT,
                              uk_phonetic_symbol TEXT, definition TEXT);
CREATE INDEX idx_cambridge_en2zh_entry_id ON cambridge_en2zh (entry_id);
CREATE TABLE cambridge_en2zh_inflection (inflected_id TEXT NOT NULL, entry_id TEXT NOT NULL);
CREATE INDEX idx_cambridge_en2zh_inflection_inflected_id ON cambridge_en2zh_inflection (inflected_id);

INSERT INTO cambridge_en2zh VALUES
('a','a','ə','ə','[{"pos":"det","zh":"一（个）"}]'),
('be','be','biː','biː','[{"pos":"verb","zh":"是；在"}]'),
('big','big','bɪɡ','bɪɡ','[{"pos":"adj","zh":"大的"}]'),
('book','book','bʊk','bʊk','[{"pos":"n","zh":"书"}]'),
('book_1','book','bʊk','bʊk','[{"pos":"verb","zh":"预订"}]'),
('buy','buy','baɪ','baɪ','[{"pos":"verb","zh":"买"}]'),
('child','child','tʃaɪld','tʃaɪld','[{"pos":"n","zh":"孩子"}]'),
('city','city','ˈsɪti','ˈsɪti','[{"pos":"n","zh":"城市"}]'),
('coffee','coffee','ˈkɑːfi','ˈkɒfi','[{"pos":"n","zh":"咖啡"}]'),
('do','do','duː','duː','[{"pos":"verb","zh":"做；干"}]'),
('eat','eat','iːt','iːt','[{"pos":"verb","zh":"吃"}]'),
('gentle','gentle','ˈdʒentl','ˈdʒentl','[{"pos":"adj","zh":"温和的"}]'),
('go','go','ɡoʊ','ɡəʊ','[{"pos":"verb","zh":"去；走"}]'),
('good','good','ɡʊd','ɡʊd','[{"pos":"adj","zh":"好的"}]'),
('happy','happy','ˈhæpi','ˈhæpi','[{"pos":"adj","zh":"快乐的"}]'),
('have','have','hæv','hæv','[{"pos":"verb","zh":"有"}]'),
('hello','hello','heˈloʊ','heˈləʊ','[{"pos":"exclamation","zh":"你好"}]'),
('help','help','help','help','[{"pos":"verb","zh":"帮助"},{"pos":"n","zh":"帮助"}]'),
('i','I','aɪ','aɪ','[{"pos":"pron","zh":"我"}]'),
('is','is','ɪz','ɪz','[{"pos":"verb","zh":"是（be 的第三人称单数）"}]'),
('knife','knife','naɪf','naɪf','[{"pos":"n","zh":"刀"}]'),
('like','like','laɪk','laɪk','[{"pos":"verb","zh":"喜欢"},{"pos":"prep","zh":"像"}]'),
('menu','menu','ˈmenjuː','ˈmenjuː','[{"pos":"n","zh":"菜单"}]'),
('morning','morning','ˈmɔːrnɪŋ','ˈmɔːnɪŋ','[{"pos":"n","zh":"早晨；上午"}]'),
('nice','nice','naɪs','naɪs','[{"pos":"adj","zh":"好的；友好的"}]'),
('order','order','ˈɔːrdɚ','ˈɔːdə','[{"pos":"verb","zh":"点（菜）；订购"},{"pos":"n","zh":"订单"}]'),
('please','please','pliːz','pliːz','[{"pos":"exclamation","zh":"请"}]'),
('quick','quick','kwɪk','kwɪk','[{"pos":"adj","zh":"快的"}]'),
('restaurant','restaurant','ˈrestərɑːnt','ˈrestrɒnt','[{"pos":"n","zh":"餐馆"}]'),
('run','run','rʌn','rʌn','[{"pos":"verb","zh":"跑"}]'),
('run_1','run','rʌn','rʌn','[{"pos":"n","zh":"跑步"}]'),
('see','see','siː','siː','[{"pos":"verb","zh":"看见"}]'),
('station','station','ˈsteɪʃən','ˈsteɪʃn','[{"pos":"n","zh":"车站"}]'),
('stop','stop','stɑːp','stɒp','[{"pos":"verb","zh":"停止"}]'),
('table','table','ˈteɪbl','ˈteɪbl','[{"pos":"n","zh":"桌子"}]'),
('take','take','teɪk','teɪk','[{"pos":"verb","zh":"拿；带走"}]'),
('thank','thank','θæŋk','θæŋk','[{"pos":"verb","zh":"感谢"}]'),
('the','the','ðə','ðə','[{"pos":"det","zh":"这；那"}]'),
('ticket','ticket','ˈtɪkɪt','ˈtɪkɪt','[{"pos":"n","zh":"票"}]'),
('time','time','taɪm','taɪm','[{"pos":"n","zh":"时间"}]'),
('to','to','tuː','tuː','[{"pos":"prep","zh":"到；向"}]'),
('want','want','wɑːnt','wɒnt','[{"pos":"verb","zh":"想要"}]'),
('water','water','ˈwɑːtɚ','ˈwɔːtə','[{"pos":"n","zh":"水"}]'),
('what','what','wɑːt','wɒt','[{"pos":"pron","zh":"什么"}]'),
('where','where','wer','weə','[{"pos":"adv","zh":"在哪里"}]'),
('you','you','juː','juː','[{"pos":"pron","zh":"你；你们"}]');

INSERT INTO cambridge_en2zh_inflection VALUES
('am','be'), ('are','be'), ('was','be'), ('were','be'), ('been','be'),
('ate','eat'), ('better','good'), ('bought','buy'), ('children','child'), ('did','do'),
('gone','go'), ('had','have'), ('saw','see'), ('taken','take'), ('took','take'), ('went','go');
